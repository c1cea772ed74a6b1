/*
 * Immutable value holding one environment's title, sender id, client id and URL.
 */
package seltavan.app.login

data class DevEnvironmentModel (val title : String, val gcmSenderId : String, val clientId : String, val url : String) {

}
