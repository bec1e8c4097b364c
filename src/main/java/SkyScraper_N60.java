import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SkyScraper_N60 extends MIDlet
{
     public static boolean soundOn;
     public static boolean paused;
     public static int score;
     public static int levelCount;
     public static boolean gameOver;
     public SkyCanvas canvas;
     public static int bestScore;
     public static String playerEmail="";
     public static String playerName="";
     public static String selectedCountry;
     public static String[] topNames={ "A","B","C","D","E"};
     public static int[] topScores={0,0,0,0,0};
    public SkyScraper_N60()
    {
        this.canvas = new SkyCanvas(this);
        // loadScores runs first, so scoreData is read only after it.
        HighScoreForm.loadScores();
        loadSettings(HighScoreForm.scoreData);
    }

    public void destroyApp(boolean skip) throws MIDletStateChangeException
    {
        // With skip false nothing happens and the MIDlet keeps running.
        if(skip)
        {
            notifyDestroyed();
        } 
    }   
    public final void resetCanvasState()
    {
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
 static void loadSettings(String temp)
  {
			System.out.println("temp "+temp);
			// Each name ends at the delimiter that opens its score, and each score ends at the
			// delimiter that opens the next name, always by first occurrence. A delimiter inside a
			// name therefore shifts every later field. On any failure, including null input,
			// entries already parsed stay and the rest keep their previous values.
			try
			{
             topNames[0]=temp.substring(0,temp.indexOf('@'));
             topScores[0]=Integer.parseInt(temp.substring(temp.indexOf('@')+1,temp.indexOf('/')));
             topNames[1]=temp.substring(temp.indexOf('/')+1,temp.indexOf('*'));
             topScores[1]=Integer.parseInt(temp.substring(temp.indexOf('*')+1,temp.indexOf('~')));
             topNames[2]=temp.substring(temp.indexOf('~')+1,temp.indexOf('^'));
             topScores[2]=Integer.parseInt(temp.substring(temp.indexOf('^')+1,temp.indexOf('(')));
             topNames[3]=temp.substring(temp.indexOf('(')+1,temp.indexOf(')'));
             topScores[3]=Integer.parseInt(temp.substring(temp.indexOf(')')+1,temp.indexOf('!')));
             topNames[4]=temp.substring(temp.indexOf('!')+1,temp.indexOf('#'));
             topScores[4]=Integer.parseInt(temp.substring(temp.indexOf('#')+1,temp.indexOf('%')));
			}
			catch(Exception e)
			{
                           e.printStackTrace();
                           System.out.println("Here is an exception in reading Game settings"+ e);
			}
			
  }
  
}
