/*
 * Mutable record for one code entry: a groupCode and detailCode, a name and description, a useYn
 * string and registration and update audit stamps. It has only getters and setters, with no
 * validation, and every field starts as null.
 */
package net.sylelin.emmabridge.billing.domain.common;

import java.sql.Timestamp;

/**
 * @Class Name : CodeMaster.java
 *
 */
public class CodeMaster
{
	/**
	 * Nothing in this class checks these two codes for null, emptiness or duplicates; any such
	 * rule has to be kept by whoever fills the object.
	 */
	private String groupCode = null;
	private String detailCode = null;
	private String codeName = null;
	private String description = null;
	private String useYn = null;
	/**
	 * regDate and updateDate are java.sql.Timestamp objects, which are mutable. The setters store
	 * the caller's object itself, so a later setTime on that object shows through the getters.
	 */
	private Timestamp regDate = null;
	private String regUser = null;
	private Timestamp updateDate = null;
	private String updateUser = null;

	public String getGroupCode() {
		return groupCode;
	}
	public String getDetailCode() {
		return detailCode;
	}
	public String getCodeName() {
		return codeName;
	}
	public String getDescription() {
		return description;
	}
	public String getUseYn() {
		return useYn;
	}
	public Timestamp getRegDate() {
		return regDate;
	}
	public String getRegUser() {
		return regUser;
	}
	public Timestamp getUpdateDate() {
		return updateDate;
	}
	public String getUpdateUser() {
		return updateUser;
	}
	public void setGroupCode(String groupcode) {
		this.groupCode = groupcode;
	}
	public void setDetailCode(String detailcode) {
		this.detailCode = detailcode;
	}
	public void setCodeName(String codename) {
		this.codeName = codename;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setUseYn(String useyn) {
		this.useYn = useyn;
	}
	public void setRegDate(Timestamp regdate) {
		this.regDate = regdate;
	}
	public void setRegUser(String reguser) {
		this.regUser = reguser;
	}
	public void setUpdateDate(Timestamp updatedate) {
		this.updateDate = updatedate;
	}
	public void setUpdateUser(String updateuser) {
		this.updateUser = updateuser;
	}
}
