package net.sylelin.emmabridge.billing.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.Properties;

public class ParamUtil {
	private String path = null;
	private String filePath = null;
	
	Properties p = null;
	
	/**
	 * 기본생성자
	 * @param path - java.util.Properties 형식의 String Parameter
	 */
	public ParamUtil(String path) {
		this.path = path;
		
		// ParamUtil.class resolves relative paths against this class's package, so path should
		// start with "/" to be read from the classpath root.
		URL url = ParamUtil.class.getResource(path);
		
		// The URI's path is decoded, so a folder with spaces or other escaped characters is found.
		// A resource inside a jar has no such path, and filePath stays null.
		if(url != null) {
			filePath = URI.create(url.toString()).getPath();
		} else {
			// If the resource does not exist, filePath still points under the classpath root, so
			// saveFile can create the file there. Loaded from a jar there is no such root.
			url = ParamUtil.class.getResource("/");
			if(url != null) filePath = URI.create(url.toString()).getPath() + path;
		}
		
		// If the resource is missing, p stays null and getParamValue returns null for every key.
		InputStream is = ParamUtil.class.getResourceAsStream(path);
		
		if(is != null) {
			try {
				p = new Properties();
				p.load(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				if(is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			System.out.println("InputStream is Null!!");
		}
	}
	
	/**
	 * Properties 객체의  Parameter 단일 키값으로 해당 로드된 프로퍼티 파일의 값을 반환합니다.
	 * @param paramName - 반환할 파라미터의 키값
	 * @return 로드된 프로퍼티 파일의 키값에 해당하는 Value를 반환합니다.
	 */
	public String getParamValue(String paramName) {
		String rtnStr = null;
		
		if(p != null) {
			rtnStr = p.getProperty(paramName);
		} else {
			System.out.println("InputStream is Null!!");
		}
		
		return rtnStr;
	}

	/**
	 * Properties 객체에 Parameter 추가(key, value)하여 수정합니다.(메모리)
	 * @param paramName - 수정할 파라미터의 키값
	 * @param paramValue - 수정할 파라미터의 값.
	 * @return Properties.setProperty(key, value) String code
	 */
	public Object saveParamValue(String paramName, String paramValue) {
		Object obj = null;
		
		// Created on demand so values can be set and saved even when no file was loaded.
		if(p == null) {
			p = new Properties();
		}

		obj = p.setProperty(paramName, paramValue);
		
		return obj;
	}

	/**
	 * Properties 객체에 추가된 Parameter 값을 파일로 저장합니다.(세션이 바뀌어도 유지)
	 * @return boolean 파일 생성 결과
	 */
	public boolean saveFile() {
		boolean flag = false;
		
		// Nothing was loaded or set when p is null, so there is nothing to save.
		if(filePath != null && p != null) {
			File f = new File(filePath);
			OutputStream os = null;

			try {
				os = new FileOutputStream(f);
				// Writes every entry in p, replacing the previous contents of the file.
				p.store(os, "Properties Util Created.");
				flag = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return flag;
		
	}
}
