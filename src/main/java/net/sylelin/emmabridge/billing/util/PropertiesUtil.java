package net.sylelin.emmabridge.billing.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	/**
	 * 메시지 가져오기
	 * @param file - 파일명 (클래스패스 경로)
	 * @param propName - 프로퍼티명
	 * @return - 프로퍼티 값
	 */
	public synchronized static String getMessage(String file, String propName) {
		String propValue = null;
		Properties props = new Properties();
		
		// Without a leading "/", file is resolved relative to this class's package. The file is
		// reread on every call and closed again, and an IOException yields null.
		try (InputStream is = PropertiesUtil.class.getResourceAsStream(file)) {
			props.load(is);
			propValue = props.getProperty(propName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return propValue;
	}

	public static void main(String[] args) {
		System.out.println(PropertiesUtil.getMessage("/net/sylelin/emmabridge/billing/service/exception/error_msg.properties", "310"));
	}
}
