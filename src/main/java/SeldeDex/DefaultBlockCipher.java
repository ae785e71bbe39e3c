/*
 * Declares a CipherBase subclass that adds no fields or methods of its own.
 */
package SeldeDex;

class DefaultBlockCipher extends CipherBase { 
	
}
