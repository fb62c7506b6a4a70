// Stand-in for the StandOut library's window view (wei.mark.standout.ui.Window): the frame a
// StandOutWindow page builds its views into and puts into the WindowManager. a() is the library's
// edit(), and the editor's b(int, int) its setPosition.
package wei.mark.standout.ui;

import android.view.KeyEvent;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.StandOutWindow.StandOutLayoutParams;

public class Window extends FrameLayout {
	public final int id;
	/** Window parameters the service adds and updates this view with. */
	public StandOutLayoutParams params;
	/** True while the view is in the WindowManager. */
	public boolean shown;
	private final StandOutWindow service;

	public Window(StandOutWindow service, int id) {
		super(service);
		this.service = service;
		this.id = id;
		setFocusableInTouchMode(true);
	}

	/** Starts an edit of the window parameters. */
	public Editor edit() {
		return new Editor();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (service.onKeyEvent(id, this, event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public class Editor {
		/** Moves the window to x, y at once. */
		public Editor setPosition(int x, int y) {
			params.x = x;
			params.y = y;
			service.updateLayout(Window.this);
			return this;
		}
	}
}
