/*
 * Twitter login callbacks: the verified user arrives first, then the success flag.
 */
package it.alessio.social;

import twitter4j.User;

public interface TwitterCallbacks {
	
	public void TwitterLoginResult(boolean result);
	
	public void TwitterGetUserInfo(User user);
	
}
