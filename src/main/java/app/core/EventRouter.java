/*
 * Turns integer game events into dialogs and feedback on a BaseScreen. A null target makes every
 * event a no-op.
 */
package app.core;

import app.gameplay.BaseScreen;

public class EventRouter implements MessageListener {

	private BaseScreen target;
	private boolean purchaseFeedback;

	public EventRouter(BaseScreen target, boolean purchaseFeedback) {
		this.target = target;
		this.purchaseFeedback = purchaseFeedback;
	}

	private void forwardEvent(int dialogId) {
		if (target != null)
			target.showDialogById(dialogId);
	}

	@Override
	public void onMessage(int event, Object data) {
		// Only events -5, 1, -2 and -1 open a dialog, for example -1 opens dialog 41; other events
		// go straight to feedback.
		switch (event) {
		case -5:
			forwardEvent(50);
			break;
		case 1:
			forwardEvent(12);
			break;
		case -2:
			forwardEvent(13);
			break;
		case -1:
			forwardEvent(41);
			break;
		}
		// Every event, mapped or not, reaches playFeedback; onLevelChange follows only when that
		// flag is true.
		if (target != null) {
			// events 3, 4 and 5 trigger the follow-up only when enabled
			boolean feedback = purchaseFeedback && (event == 3 || event == 4 || event == 5);
			target.playFeedback(event, feedback);
			if (feedback)
				target.onLevelChange(event);
		}
	}

}
