/*
 * Pairs a friend model with a shared-friend count kept as a string. Equality and hashing use only
 * the friend's sequence, so wrappers for the same friend collapse in sets and maps.
 */
package com.mellevan.withsea.friend;

import com.mellevan.withsea.model.friend.FriendModel;

import java.io.Serializable;

public class FriendModelMayBeFriendWrapper implements Serializable {

	private static final long serialVersionUID = 1L;
	private FriendModel fm = null; // 친구 정보
	private String sharedFriendCount = "0";
	
	/**
	 * 생성자
	 * @param fm 친구 정보
	 * @param linkedFriendCount 공유 친구수
	 */
	public FriendModelMayBeFriendWrapper(FriendModel fm, String linkedFriendCount)
	{
		this.fm = fm;
		this.sharedFriendCount = linkedFriendCount;
	}

	/**
	 * 친구 정보 켓터
	 * @return
	 */
	public FriendModel getFriendModel()
	{
		return fm;
	}

	/**
	 * 공유 친구수 켓터
	 * @return
	 */
	public String getSharedFriendCount()
	{
		return sharedFriendCount;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (!(obj instanceof FriendModelMayBeFriendWrapper))
		{
			return false;
		}
		// This requires an exact class match, so a subclass instance never equals this one even
		// with the same sequence.
		if (obj.getClass() == this.getClass())
		{
			// All important fields match?
			FriendModelMayBeFriendWrapper mayBe = (FriendModelMayBeFriendWrapper) obj;
			if (mayBe.getFriendModel().getFRIENDSEQ().equals(getFriendModel().getFRIENDSEQ()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		final int prime = 89;
		int hashcode = 3;
		// Example: a null sequence gives 3*89 = 267; otherwise the result is 267 plus the
		// sequence's hash, consistent with equals.
		hashcode = hashcode * prime
				+ (getFriendModel().getFRIENDSEQ() == null ? 0
						: getFriendModel().getFRIENDSEQ().hashCode());
		return hashcode;
	}

}
