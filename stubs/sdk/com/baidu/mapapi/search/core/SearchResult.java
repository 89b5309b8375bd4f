// Stand-in for the Baidu search SDK's SearchResult: the outcome code of a search.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		/**
		 * Only NO_ERROR exists here, whereas Baidu's enum also has failure codes.
		 */
		NO_ERROR
	}

	public ERRORNO error;
}
