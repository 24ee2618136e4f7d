package com.dalvalio.model;

import java.io.Serializable;

/**
 * Base of the beans filled from the server's answers. They travel in a Bundle, so they are
 * Serializable.
 */
public abstract class AbstractSvrBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
