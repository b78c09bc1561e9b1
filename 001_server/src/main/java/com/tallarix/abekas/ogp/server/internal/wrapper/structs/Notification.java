/*
 * Holds a NOTIFY_* type code and an argument, and ChangeHandler.notification reads the argument as
 * the channel number.
 */
package com.tallarix.abekas.ogp.server.internal.wrapper.structs;

public class Notification {

    int notificationType, argument;

    public Notification(int type, int arg){
        notificationType = type;
        argument = arg;
    }

    public int getType(){ return notificationType; }

    public int getArg(){ return argument; }

}
