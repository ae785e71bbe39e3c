/*
 * Pairs an account sequence with its name; both start as empty strings, not null.
 */
package com.mellevan.withsea.withPOProom;

class WSWithPopReplyAccount{
    public String accountSeq;
    public String accountName;
    public WSWithPopReplyAccount(){
        accountSeq =  "";
        accountName = "";
    };

}
