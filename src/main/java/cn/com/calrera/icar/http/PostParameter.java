package cn.com.calrera.icar.http;

/**
 * One name=value pair of a request; HttpImpl.encodeParameters URL-encodes both.
 */
public class PostParameter {

	final String name;
	final String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
