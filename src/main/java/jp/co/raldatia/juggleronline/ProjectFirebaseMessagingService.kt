/*
 * Receives Firebase Cloud Messaging messages and passes each straight to the base service, adding
 * no handling of its own.
 */
package jp.co.raldatia.juggleronline

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class ProjectFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        val TAG = "#Unity"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
    }
}
