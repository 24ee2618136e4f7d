/*
 * Stand-in for the outside HTTP/XML helper library com.dushengjun.tools.framework, which no
 * registry serves: a small working replacement written from what ServerLogicImpl calls.
 */
package com.dushengjun.tools.framework;

import java.io.IOException;

/** Parses the answer's XML into the given handler, and gives that handler back. */
public class XmlHttpRequest extends BaseSimpleHttpRequest<XmlHandler> {
	private final XmlHandler mHandler;

	public XmlHttpRequest(XmlHandler handler) {
		mHandler = handler;
	}

	@Override
	protected XmlHandler parse(String body) throws IOException {
		mHandler.parse(body);
		return mHandler;
	}
}
