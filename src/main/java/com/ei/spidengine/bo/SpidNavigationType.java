package com.ei.spidengine.bo;

/**
 * How a new Spid content is put in the activity stack.
 * ADD stacks it on the caller, REPLACE finishes the caller, ROOT starts a new task with it.
 */
public enum SpidNavigationType {
	ADD, REPLACE, ROOT
}
