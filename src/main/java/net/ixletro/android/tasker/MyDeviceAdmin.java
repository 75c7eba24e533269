package net.ixletro.android.tasker;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app as a device admin, which the user makes active in the system's settings: it lets the
 * app lock the screen (action 16).
 */
public final class MyDeviceAdmin extends DeviceAdminReceiver
{
}
