/*
 * Pairs a FriendModel with a join flag, and bases equality and hashing on the friend's FRIENDSEQ
 * alone, so two instances for the same friend match in sets and maps whatever their flag.
 */
package com.mellevan.withsea.model.withtalkroom;

import com.mellevan.withsea.model.friend.FriendModel;

// 그룹 채팅에서 채팅방에 참여할 friendmodel 과 참가 여부를 나타내는 boolean값 을 가질 모델
public class GroupRoomJoinerModel {

	
	private FriendModel fm;
	private boolean isJoin;
	
	
	public FriendModel getFm() {
		return fm;
	}
	
	public void setFm(FriendModel fm) {
		this.fm = fm;
	}
	
	
	public boolean isJoin() {
		return isJoin;
	}
	
	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
		    return false;
		}
		if (!(obj instanceof GroupRoomJoinerModel)) {
		    return false;
		}
		if (obj.getClass() != this.getClass()) {
		    return false;
		}

		final GroupRoomJoinerModel other = (GroupRoomJoinerModel) obj;
		
		// Needs fm set on both objects; a null fm, or a null FRIENDSEQ on obj's friend, throws
		// NullPointerException.
		return (other.getFm().getFRIENDSEQ().equals(this.fm.getFRIENDSEQ()));
	}
	
	  
	@Override
	public int hashCode() {
		int hash = 3;
        // A null FRIENDSEQ hashes to 89 * 3 + 0 = 267.
        hash = 89 * hash + (this.fm.getFRIENDSEQ() == null ? 0 : this.fm.getFRIENDSEQ().hashCode());
        return hash;
	}

	
}
