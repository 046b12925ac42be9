/*
 * Holds a list query's paging state and parameters, and turns the current page number and page
 * size into start/end pairs under three key styles. getPagingMap works these out again on every
 * call from pageViewNo and rowPerPage, so the page setters must run before it is read.
 * getParamMapWithPagingMap merges the caller's parameters with those paging entries into a fresh
 * map. returnList and totalRowCnt carry the query results back, and getTotalPageCnt derives the
 * page count from totalRowCnt.
 */
package net.sylelin.emmabridge.billing.domain.dto;

import java.util.HashMap;
import java.util.Map;

public class BoardDTO {

	/**
	 * Result rows stored by the caller; a raw List, so any row type fits.
	 */
	private java.util.List returnList = null;
	/**
	 * Caller query parameters; stays null until set or added, which getParamMapWithPagingMap
	 * tolerates.
	 */
	private java.util.Map<String, Object> paramMap = null;
	/**
	 * Replaced by a new map on each getPagingMap call, so it holds no values between calls.
	 */
	private java.util.Map<String, Object> pagingMap = null;

	private long totalRowCnt = 0l;
	/**
	 * Page number counted from 1; the default is the first page.
	 */
	private long pageViewNo = 1l;
	private long totalPageCnt = 0l;
	/**
	 * Page size, default 10; it must be nonzero, or the modulo in getTotalPageCnt throws
	 * ArithmeticException.
	 */
	private long rowPerPage = 10l;
	private long startNum = 0l;
	private long endNum = 0l;

	/**
	 * 쿼리 호출시 사용할 파라미터 맵
	 */
	public Map<String, Object> getParamMapWithPagingMap() {
		// A new map, so the paging entries are never written into paramMap itself.
		Map<String, Object> map = new HashMap<String, Object>();

		if (paramMap != null)
			map.putAll(paramMap);

		// Put after paramMap, so paging keys overwrite any caller keys of the same name.
		map.putAll(getPagingMap());

		return map;
	}

	/**
	 * 페이징 쿼리 호출시 사용할 페이징 파라미터 맵 나왔으면 나오는대로 바로 업데이트 되어야 한다. 따라서 getter 메소드안에서 값을 채워넣는다.
	 */
	public Map<String, Object> getPagingMap() {

		// Example with page 3 and 10 rows: mysqlStartNum 20, mysqlEndNum 10, oracleStartNum 21,
		// oracleEndNum 30, mssqlStartNum 21, mssqlEndNum 10.
		long mysqlStartNum = getStartNumMysql(getPageViewNo(), getRowPerPage());
		// For this key style, "EndNum" is the row count, not the index of the last row.
		long mysqlEndNum = getRowPerPage();

		long oracleStartNum = getStartNumOracle(getPageViewNo(), getRowPerPage());
		long oracleEndNum = getEndNumOracle(getPageViewNo(), getRowPerPage());

		long mssqlStartNum = getStartNumMssql(getPageViewNo(), getRowPerPage());
		long mssqlEndNum = getRowPerPage();

		pagingMap = new HashMap<String, Object>();

		pagingMap.put("mysqlStartNum", mysqlStartNum);
		pagingMap.put("mysqlEndNum", mysqlEndNum);

		pagingMap.put("oracleStartNum", oracleStartNum);
		pagingMap.put("oracleEndNum", oracleEndNum);

		pagingMap.put("mssqlStartNum", mssqlStartNum);
		pagingMap.put("mssqlEndNum", mssqlEndNum);

		return pagingMap;
	}

	public Map<String, Object> getParamMap() {
		return paramMap;
	}

	public void setParamMap(Map<String, Object> paramMap) {
		this.paramMap = paramMap;
	}

	/**
	 * With no map yet, the given map object itself is kept, so later adds write into the caller's
	 * map; a null argument with an existing map makes putAll throw NullPointerException.
	 */
	public void addParamMap(Map<String, Object> paramMap) {
		if (this.paramMap != null) {
			this.paramMap.putAll(paramMap);
		} else {
			this.paramMap = paramMap;
		}
	}

	/**
	 * Creates the map on first use, so callers can add single pairs without setting a map first.
	 */
	public void addParamMap(String key, String value) {
		if (paramMap == null)
			paramMap = new HashMap<String, Object>();
		paramMap.put(key, value);
	}

	public long getPageViewNo() {
		return pageViewNo;
	}

	public void setPageViewNo(long pageViewNo) {
		this.pageViewNo = pageViewNo;
	}

	public java.util.List getReturnList() {
		return returnList;
	}

	public void setReturnList(java.util.List returnGrid) {
		this.returnList = returnGrid;
	}

	public long getTotalRowCnt() {
		return totalRowCnt;
	}

	public void setTotalRowCnt(long totalRowCnt) {
		this.totalRowCnt = totalRowCnt;
	}

	/**
	 * Ceiling division: 25 rows at 10 per page gives 2 remainder 5, so 3 pages; 20 rows gives
	 * exactly 2. No rows returns 0 before any division.
	 */
	public long getTotalPageCnt() {
		long totalPageCount = 0l;

		if (totalRowCnt == 0l) {
			return 0l;
		}

		if (totalRowCnt % rowPerPage == 0l)
			totalPageCount = totalRowCnt / rowPerPage;
		else
			totalPageCount = (totalRowCnt / rowPerPage) + 1;
		return totalPageCount;
	}

	public void setTotalPageCnt(long totalPageCnt) {
		this.totalPageCnt = totalPageCnt;
	}

	public long getRowPerPage() {
		return rowPerPage;
	}

	public void setRowPerPage(long rowPerPage) {
		this.rowPerPage = rowPerPage;
	}

	public long getEndNum() {
		return endNum;
	}

	public void setEndNum(long endNum) {
		this.endNum = endNum;
	}

	public long getStartNum() {
		return startNum;
	}

	public void setStartNum(long startNum) {
		this.startNum = startNum;
	}

	/**
	 * Zero-based offset: page 1 gives 0, page 3 with 10 rows gives 20.
	 */
	private long getStartNumMysql(long pageNo, long rowPerPage) {
		long startNum = 0;

		startNum = ((pageNo - 1) * rowPerPage);

		return startNum;
	}

	/**
	 * One-based inclusive first row: page 2 with 10 rows gives 11.
	 */
	private long getStartNumOracle(long pageNo, long rowPerPage) {
		long startNum = 0;

		startNum = ((pageNo - 1) * rowPerPage) + 1;

		return startNum;
	}

	/**
	 * Inclusive last row: page 2 with 10 rows gives 20.
	 */
	private long getEndNumOracle(long pageNo, long rowPerPage) {
		long endNum = 0;

		endNum = (pageNo) * rowPerPage;

		return endNum;
	}

	/**
	 * Same one-based first row as the Oracle form; page 2 with 10 rows gives 11.
	 */
	private long getStartNumMssql(long pageNo, long rowPerPage) {
		long startNum = 0;

		startNum = ((pageNo - 1) * rowPerPage) + 1;

		return startNum;
	}
}
