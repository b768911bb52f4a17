/*
 * Turns the back button of the profile layout into a start, pause and resume control for a
 * counting AsyncTask. The task counts from 0 up to its argument every 50 ms and shows each step as
 * a percentage. After each step it checks a pause flag; if set, it shows "PAUSED" and waits on a
 * shared lock string until wakeUp notifies it.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class MicTst extends Activity{
	
	private ImageButton button;
	private TextView text;
	private MyAsyn task;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profilepage);
		
		text=(TextView)findViewById(R.id.tv_title);
		button=(ImageButton)findViewById(R.id.btn_back);

		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With no task yet, or a finished one, a new task is created, since a task cannot
				// run twice. A running, unpaused task is asked to pause; otherwise the waiting
				// task is woken.
				if (task == null){
					task = new MyAsyn();
					task.execute(100);
				}
				else if ( task.getStatus() == AsyncTask.Status.FINISHED ){
					task = new MyAsyn();
					task.execute(100);
				}
				else if ( task.getStatus() == AsyncTask.Status.RUNNING &&
						(!task.getPause()) ){
					task.pauseMyTask();
				}
				else{
					task.wakeUp();
				}
				
			}

		});
	}
	


	class MyAsyn extends AsyncTask <Integer, Integer, Void>{
		boolean resume=true;
		boolean pause=false;
		private String WATCH_DOG="barabulka";

		@Override
		protected Void doInBackground(Integer... params) {
			int counter = 0;
			while(resume){
				publishProgress(counter);
				// The loop ends after publishing the target. With 100 it shows 0 to 100, which is
				// 101 steps of about 50 ms each.
				if (counter==params[0]){
					resume=false;
				}
				counter++;
				try{
					Thread.sleep(50);
				}catch (InterruptedException e){
					e.printStackTrace();
				}

				if (pause){
					synchronized (WATCH_DOG){
						try{
							// -1 is the signal onProgressUpdate turns into "PAUSED".
							publishProgress(-1);
							WATCH_DOG.wait();
						}catch (InterruptedException e){
							e.printStackTrace();
						}
						// The flag is cleared only after waking, so getPause reports true for the
						// whole wait.
						pause=false;
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			text.setText(values[0]+"%");
			if(values[0]==-1){
				text.setText("PAUSED");
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			text.setText("FINISHED");
		}


		public void pauseMyTask(){
			pause=true;
		}

		public void wakeUp(){
			synchronized (WATCH_DOG){
				WATCH_DOG.notify();
			}
		}

		public boolean getPause(){
			return pause;
		}

	}

}
