package net.sylelin.emmabridge.billing.ibatis;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.io.IOException;
import java.io.Reader;

import org.apache.log4j.Logger;

/** 
 * <pre>
 * 빌링 시스템의 DB 작업에 필요한 SqlMapClient 을 정의 한다.
 * </pre>
 *
 */
public class SqlMapFactory {

	/** The sql mapper. */
	private static SqlMapClient sqlMapper;
	
	private static Logger logger = Logger.getLogger(SqlMapFactory.class);
	
	/**
	 * Gets the sql mapper.
	 * 
	 * @return the sql mapper
	 * @throws Exception the exception
	 */
	public static SqlMapClient getSqlMapper() throws Exception {
		// sqlMapper is null only when the static block caught a non-IO failure. Callers then get
		// this checked exception instead of a null client.
		if (sqlMapper != null) {
			return sqlMapper;
		} else {
			throw new Exception("Server Connection Error!!");
		}
	}
	
	static{
		/*****************************************************
		* Ibatis 쿼리 정의를 Load 한다.
		******************************************************/
		Reader reader = null;
		// An IOException here fails class initialization outright. Any other build failure is only
		// logged, so sqlMapper stays null and getSqlMapper throws instead.
		try {
			String resource = "net/sylelin/emmabridge/billing/ibatis/SqlMapConfig.xml";		     
		    reader = Resources.getResourceAsReader(resource);					    
		    sqlMapper = SqlMapClientBuilder.buildSqlMapClient(reader);
			
		} catch (IOException e) {
			logger.fatal(e.getMessage());
			throw new RuntimeException("Something bad happened while building the SqlMapClient instance." + e, e);
	    } catch (Exception e) {
	    	logger.fatal(e.getMessage());
	    } finally {
	    	// Closed also when building the client fails.
	    	if (reader != null) {
	    		try {
	    			reader.close();
	    		} catch (IOException e) {
	    			logger.fatal(e.getMessage());
	    		}
	    	}
	    }
	}

	
}
