/*
 * Entry point for the game: the constructor builds the canvas, which starts its loading sequence,
 * then reads the stored top-five entries through HighScoreForm and splits them into the shared
 * name and score arrays that the canvas draws. startApp puts the canvas on the display. The static
 * fields hold state shared with the canvas, such as the sound and pause flags, the score and the
 * chosen country.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SkyScraper_N60 extends MIDlet
{
     public static boolean soundOn;
     public static boolean paused;
     public static int score;
     public static int level;
     public static boolean gameOver;
     public SkyCanvas canvas;
     public static int bestScore;
     public static String playerEmail="";
     public static String playerName="";
     public static String selectedCountry;
     /**
      * Defaults stay in place for any entry the stored data fails to supply.
      */
     public static String[] topNames={ "A","B","C","D","E"};
     public static int[] topScores={0,0,0,0,0};
    public SkyScraper_N60()
    {
        this.canvas = new SkyCanvas(this);
        HighScoreForm.loadScores();
        loadTopScores(HighScoreForm.scoreData);
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        // With unconditional false nothing happens and the MIDlet keeps running.
        if(unconditional)
        {
            notifyDestroyed();
        } 
    }   
    public final void resetCanvasState()
    {
       // Sends the canvas back to the main menu state.
       SkyCanvas.screenState=0;
    }  
 
    protected void pauseApp()
    {
    }

    protected void startApp() throws MIDletStateChangeException
    {
        Display.getDisplay(this).setCurrent(this.canvas);
    }    
 // Stored format: name@score/name*score~name^score(name)score!name#score%
 static void loadTopScores(String scoreData)
  {
			System.out.println("temp "+scoreData);
			// A missing marker, a non-numeric score or null data throws here; entries parsed
			// before the failure keep their new values and the rest keep their previous ones.
			try
			{
             // Each name runs up to its marker and each score from that marker to the next:
             // "Ann@120/Bob*90~..." gives Ann with 120, then Bob with 90.
             topNames[0]=scoreData.substring(0,scoreData.indexOf('@'));
             topScores[0]=Integer.parseInt(scoreData.substring(scoreData.indexOf('@')+1,scoreData.indexOf('/')));
             topNames[1]=scoreData.substring(scoreData.indexOf('/')+1,scoreData.indexOf('*'));
             topScores[1]=Integer.parseInt(scoreData.substring(scoreData.indexOf('*')+1,scoreData.indexOf('~')));
             topNames[2]=scoreData.substring(scoreData.indexOf('~')+1,scoreData.indexOf('^'));
             topScores[2]=Integer.parseInt(scoreData.substring(scoreData.indexOf('^')+1,scoreData.indexOf('(')));
             topNames[3]=scoreData.substring(scoreData.indexOf('(')+1,scoreData.indexOf(')'));
             topScores[3]=Integer.parseInt(scoreData.substring(scoreData.indexOf(')')+1,scoreData.indexOf('!')));
             topNames[4]=scoreData.substring(scoreData.indexOf('!')+1,scoreData.indexOf('#'));
             topScores[4]=Integer.parseInt(scoreData.substring(scoreData.indexOf('#')+1,scoreData.indexOf('%')));
			}
			catch(Exception e)
			{
                           e.printStackTrace();
                           System.out.println("Here is an exception in reading Game settings"+ e);
			}
			
  }
  
}
