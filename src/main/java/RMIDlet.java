/*
 * Relays each MIDlet lifecycle call to TaskThread as a numbered command; the first start also
 * stores this instance, and destroy shuts TaskThread down.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class RMIDlet extends MIDlet {

	public RMIDlet() {
	}

	public final void startApp() throws MIDletStateChangeException {

		// A stored midlet means the platform is restarting after a pause, so command 3 is sent
		// instead of 1.
		if (TaskThread.midlet == null) {
			TaskThread.midlet = this;
			TaskThread.handleCommand(1);

		} else
			TaskThread.handleCommand(3);

	}

	public final void pauseApp() {
		TaskThread.handleCommand(2);

		notifyPaused();

	}

	public final void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {

		TaskThread.shutdown();
	}

}
