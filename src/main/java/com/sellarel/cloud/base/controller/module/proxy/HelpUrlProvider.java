package com.sellarel.cloud.base.controller.module.proxy;

/**
 * Gives the address of the knowledge page of a measurement kind ("/knowledge/<key>.html").
 */
public interface HelpUrlProvider {

	String getKnowledgeUrl();
}
