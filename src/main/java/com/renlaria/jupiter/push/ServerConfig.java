/*
 * Server endpoint settings: setDebug replaces baseUrl, and PushIdRegistrar appends
 * registerBindPath to it.
 */
package com.renlaria.jupiter.push;

public final class ServerConfig {

	public static String baseUrl = "https://e.prod.example/commercial";
	public static String registerBindPath = "/mapi/registerthirdunionbind";

}
