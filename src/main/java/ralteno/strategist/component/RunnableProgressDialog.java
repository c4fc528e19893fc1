package ralteno.strategist.component;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that shows a progress bar while a ProgressRunnable runs on a separate thread.
 */
public class RunnableProgressDialog extends JDialog {

	public interface ProgressRunnable
		{void run(StrategistProgressBar progressBar) throws Exception;}
	
	private Exception exception;
	private Runnable work;
	private Thread runningWork;
	private StrategistProgressBar progressBar;
	
	

	public RunnableProgressDialog(Frame f, String title, 
		final ProgressRunnable job) {

		super(f, title);
		initInternal(job);
	}

	public RunnableProgressDialog(Dialog d, String title, 
		final ProgressRunnable job) {

		super(d, title);
		initInternal(job);
	}

	private void initInternal(final ProgressRunnable job) {

		/* work runnable */
		work = new Runnable() {
			public void run() {
				try {
					job.run(progressBar);
				} catch (Exception e) {
					exception = e;
				} finally {
					// Disposing in finally closes the modal dialog whether the job succeeds or
					// throws, which lets show() in showDialog return.
					dispose();
				}
			}
		};

		/* progress bar panel */
		progressBar = new StrategistProgressBar("", 1);

		// The user cannot close the dialog; it closes only when the job ends.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		getContentPane().add(progressBar, BorderLayout.CENTER);
		setSize(300, 80);
		setModal(true);
		setResizable(false);
		setLocationRelativeTo(getParent());
	}

	public void setProgressText(String text) {
		progressBar.setProgressText(text);
	}

	public void showProgress() {
		progressBar.showProgress(); 
	}
	
	public void showProgress(int at, int max) {
		progressBar.showProgress(at, max);
	}

	/* runs the job on a worker thread while the modal dialog is shown;
		rethrows any exception the job threw
	*/
	public void showDialog() throws Exception {

		if (runningWork != null && runningWork.isAlive()) 
			throw new IllegalStateException("dialog is already running!");
		// An earlier run's exception is not this run's.
		exception = null;

		// The thread starts once the dialog is open, because show() on a modal dialog blocks until
		// the dialog is disposed, and a job that ended before show() would leave it open. show()
		// runs on the event thread, where the open event waits until the dialog's loop runs.
		runningWork = new Thread(work);
		runningWork.setName(getTitle()+" Work Thread");
		runningWork.setPriority(Thread.MIN_PRIORITY);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				runningWork.start();
			}
		});

		if (SwingUtilities.isEventDispatchThread())
			show();
		else
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					show();
				}
			});

		// Rethrows the job's exception on the caller's thread.
		if (exception != null)
			throw exception;
	}
}
