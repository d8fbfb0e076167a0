// Stand-in for the Firebase messaging client's push message (the served firebase-messaging
// AAR's POM names its AAR dependencies as jars, so Maven cannot resolve it): the push's data.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
