package net.sylelin.emmabridge.billing.domain.coupon;

import java.sql.Timestamp;

/**
 * A user's reissue setting for one product (psKey). It holds no coupon fields, only schedule and
 * audit values plus psName.
 */
public class UserReissueInfo {

	
	/**
	 * @apiNote 사용자 쿠폰 재발행 정보 식별자
	 */
	private Integer userReissueSeq = null;
	public Integer getUserReissueSeq() {
		return this.userReissueSeq;
	}

	
	/**
	 * @apiNote 사용자 식별자
	 */
	private String userKey = null;
	public String getUserKey() {
		return this.userKey;
	}

	
	/**
	 * @apiNote 상품 식별자
	 */
	private Integer psKey = null;
	public Integer getPsKey() {
		return this.psKey;
	}

	
	/**
	 * @apiNote 재발행 설정 시 기준 데이트 타입, D / M / Y
	 */
	private String dateType = null;
	/**
	 * A free string. Only D, M or Y are listed, and nothing here rejects other values.
	 */
	public String getDateType() {
		return this.dateType;
	}
	
	
	/**
	 * @apiNote 재발행을 설정한 날짜
	 */
	private Integer issueDate = null;
	/**
	 * A plain Integer, not a Timestamp like lastIssueDate. Unboxing it when null throws
	 * NullPointerException.
	 */
	public Integer getIssueDate() {
		return this.issueDate;
	}
	
	
	/**
	 * @apiNote 마지막 발행 일자(설정 조회용)
	 */
	private Timestamp lastIssueDate = null;
	public Timestamp getLastIssueDate() {
		return this.lastIssueDate;
	}

	
	/**
	 * @apiNote 쿠폰 사용 시 승인 절차 설정, Y / N
	 */
	private String useConfirmYn = null;
	public String getUseConfirmYn() {
		return this.useConfirmYn;
	}
	
	
	/**
	 * @apiNote 적용 여부, Y / N
	 */
	private String useYn = null;
	public String getUseYn() {
		return this.useYn;
	}
	
	
	/**
	 * @apiNote 생성일시, Timestamp
	 */
	private Timestamp regDate = null;
	public Timestamp getRegDate() {
		return this.regDate;
	}
	
	
	/**
	 * @apiNote 생성자, Java API 연동
	 */
	private String regUser = null;
	public String getRegUser() {
		return this.regUser;
	}
	
	
	/**
	 * @apiNote 업데이트 일시, Timestamp
	 */
	private Timestamp updateDate = null;
	public Timestamp getUpdateDate() {
		return this.updateDate;
	}
	
	
	/**
	 * @apiNote 업데이트 user, Java API
	 */
	private String updateUser = null;
	public String getUpdateUser() {
		return this.updateUser;
	}

	
	/**
	 * Held beside psKey and null unless setPsName is called.
	 */
	private String psName = null;
	public String getPsName() {
		return this.psName;
	}

	public void setPsName(String psName) {
		this.psName = psName;
	}

	public void setUserReissueSeq(Integer userReissueSeq) {
		this.userReissueSeq = userReissueSeq;
	}


	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}


	public void setPsKey(Integer psKey) {
		this.psKey = psKey;
	}


	public void setDateType(String dateType) {
		this.dateType = dateType;
	}


	public void setIssueDate(Integer issueDate) {
		this.issueDate = issueDate;
	}


	public void setLastIssueDate(Timestamp lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
	}


	public void setUseConfirmYn(String useConfirmYn) {
		this.useConfirmYn = useConfirmYn;
	}


	public void setUseYn(String useYn) {
		this.useYn = useYn;
	}


	public void setRegDate(Timestamp regDate) {
		this.regDate = regDate;
	}


	public void setRegUser(String regUser) {
		this.regUser = regUser;
	}


	public void setUpdateDate(Timestamp updateDate) {
		this.updateDate = updateDate;
	}


	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}
	
	
}
