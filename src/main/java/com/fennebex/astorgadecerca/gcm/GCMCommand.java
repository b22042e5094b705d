/*
 * Declares a single abstract command hook that receives a Context plus command strings.
 */
package com.fennebex.astorgadecerca.gcm;

import android.content.Context;

public abstract class GCMCommand {

    public abstract void execute(Context context, String command,
                                 String commandData);
}
