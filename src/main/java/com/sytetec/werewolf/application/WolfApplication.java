/*
 * Empty Android Application subclass that adds no state or lifecycle behavior.
 */
package com.sytetec.werewolf.application;

import android.app.Application;

public class WolfApplication extends Application {
}
