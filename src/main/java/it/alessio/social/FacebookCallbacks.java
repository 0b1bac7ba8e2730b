/*
 * Receives the Facebook Graph user once the profile request succeeds.
 */
package it.alessio.social;

import com.facebook.model.GraphUser;

public interface FacebookCallbacks {
	
	public void FBReceiveUserInformations(GraphUser user);
	
}
