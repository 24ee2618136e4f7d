/*
 * Stand-in for the outside HTTP/XML helper library com.dushengjun.tools.framework, which no
 * registry serves: a small working replacement written from what ServerLogicImpl calls.
 */
package com.dushengjun.tools.framework;

/** The answer's body as it came. */
public class StringHttpRequest extends BaseSimpleHttpRequest<String> {

	@Override
	protected String parse(String body) {
		return body;
	}
}
