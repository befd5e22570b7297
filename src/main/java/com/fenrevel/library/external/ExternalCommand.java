/*
 * Base class holding a command-type string that the subclass constructor fixes.
 */
package com.fenrevel.library.external;

public abstract class ExternalCommand {

    private final String commandType;

    public ExternalCommand(String commandType) {
        this.commandType = commandType;
    }

    public String getCommandType() {
        return commandType;
    }


}
