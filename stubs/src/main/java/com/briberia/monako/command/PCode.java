// Stand-in for a command sent to the frame's card controller
package com.briberia.monako.command;

public abstract class PCode {
}
