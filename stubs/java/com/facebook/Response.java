// Stand-in for the Facebook Android SDK 3.x: the answer of a Request (this app reads nothing from it).
package com.facebook;

public class Response {
	
	Response() {
	}
	
}
