/*
 * Drives every screen of the game on one full-screen canvas. The static screenState number picks
 * what paint draws and how keyPressed reacts, so most menu actions only change that number.
 * Start-up runs loading (8), then the splash with the intro tune (7), then the main menu (0). From
 * the menu, the story screen (3) leads into play (11), which GameView renders and receives keys
 * for, and the game-over screen (20) leads to the submit prompt (9) and country selection (10)
 * before HighScoreForm takes the display. Cursors, the instruction page and the story scroll
 * offset live in fields kept between paints and key presses.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

public final class SkyCanvas extends FullCanvas
{
    private SkyScraper_N60 midlet;
    /**
     * Current screen number, read and written by both key handling and paint; it is public and
     * static so the MIDlet can send the canvas back to 0 through resetCanvasState.
     */
    public static int screenState;
    private Timer timer;
    private GameView renderer;
    private Player musicPlayer;
    private HighScoreForm highScoreForm;
    private GlobalScoreForm scorecardScreen;
    /**
     * Index 2 is the sound label that toggleSound rewrites, and the position of each entry is the
     * case number selectPauseItem acts on, so the order here must match its cases.
     */
    private String[] pauseMenuItems = {"Save Game And Exit", "Continue", "Sound OFF", "New Game","Exit Game"};
    /**
     * Seven entries whose positions match cases 0 to 6 of selectMainItem; index 2 is the sound
     * label.
     */
    private String[] mainMenuItems = {"Start Game", "Instructions", "Sound OFF", "Top Score","Global Scorecard" ,"About Examplesoft", "Exit"};
    /**
     * Counts down from 20, one step per paint of the loading screen; drawLoading turns the steps
     * taken into bar width and leaves loading when it reaches 0.
     */
    static int loadingProgress;
    private int mainMenuIndex;
    private int pauseMenuIndex;
    /**
     * Instruction page shown, 0 or 1; down stops at 1 and up stops at 0.
     */
    private int instructionPage;
    private Image loadingImage;
    private Image introImage;
    /**
     * 26 letters, one per row of countries. letterIndex indexes both.
     */
    private String[] alphabet = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    /**
     * Each row holds the countries for the letter at the same index of alphabet and ends in
     * "other", so every row, including those for w and x that list no country, has at least one
     * entry to select.
     */
    private String[][] countries = {
                {"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan","other"},
                {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria","other"},
                {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic","other"},
                {"Denmark","other"}, {"Ecuador", "Egypt", "Estonia", "Ethiopia","other"},
                {"Finland", "France","other"}, {"Germany", "Ghana", "Greece","other"},{"Hong Kong", "Hungary","other"},
                {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy","other"},{"Jamaica", "Japan","Jordan", "other"},
                {"Kazakhstan", "Kenya", "Kuwait","other"},{"Latvia", "Lebanon","Libya", "Lithuania","other"},
                {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco","other"},{"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway","other"},{"Oman", "other"},
                {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal","other"}, {"Qatar", "other"}, 
                    {"Romania", "Russia", "other"}, {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"},
                {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},{"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay","other"},
                {"Venezuela", "Vietnam", "other"}, {"other"},{"other"},{"Yemen","other"}, 
                    {"Zambia", "Zimbabwe","other"}};
     /**
      * Position inside the current letter's row; reset to 0 whenever the letter changes because
      * rows differ in length.
      */
     private int countryCursor = 0;
     /**
      * Selected letter, 0 to 25, wrapping at both ends.
      */
     private int letterIndex = 0;
     /**
      * Vertical offset of the scrolling story text; drawIntro lowers it by one per paint from 240
      * to 0 and then restarts it at 240.
      */
     private int scrollOffset;
     /**
      * Builds a player for a bundled resource, choosing the MIME type from the last four
      * characters of the path, then realizes and prefetches it so a later start can begin playback
      * without loading. If creating or preparing the player throws, the trace is printed and the
      * method returns the player it has, which is null when Manager.createPlayer itself failed.
      */
     private static Player createPlayer(String url)
    {    InputStream is; 
        Player player = null;
        is = SkyCanvas.class.getResourceAsStream(url);
        try
        {
          if(url.substring(url.length()-4,url.length()).equals(".mid"))
          {
            player=Manager.createPlayer(is,"audio/midi");
          }
            else
                if(url.substring(url.length()-4,url.length()).equals(".wav"))
                {
                  player=Manager.createPlayer(is,"audio/x-wav");
                }
          player.realize();
          player.prefetch();
        }
        catch(IOException e)
          {
            e.printStackTrace();
          }
        catch (MediaException e)
          {
            e.printStackTrace();
          }

        return player;
    }

    /**
     * Starts the 80 ms refresh timer, loads the intro tune, both forms, the game view and the two
     * images, and leaves the canvas in the loading state 8 with 20 steps to go.
     */
    public SkyCanvas(SkyScraper_N60 midlet)
    {
        super();
        this.midlet = midlet;
        // The 176 by 208 screen size given here is the same one paint uses for its clip and
        // coordinates.
        GradientPainter.setSize(176, 208);
          this.timer = new Timer();       
          this.timer.schedule(new RefreshTask(this), 80L, 80L);
          this.loadingProgress = 20;
          this.musicPlayer=createPlayer("/sound/intro.mid");
          this.highScoreForm=new HighScoreForm(this.midlet);
            this.scorecardScreen=new GlobalScoreForm(this.midlet);
	this.renderer = new GameView(this.midlet);
        // Sound starts on, matching the "Sound OFF" label the menus begin with.
        SkyScraper_N60.soundOn=true;
        try
        {
            // If either image fails to load its field stays null, and drawLoading and drawSplash
            // then skip drawing it.
            loadingImage=Image.createImage("/graphics/loading.png");
            introImage=Image.createImage("/graphics/intro.png"); 
        }
        catch(IOException e)
          {
            e.printStackTrace();
          }
        screenState=8;
    }
  
          public final void keyReleased(int keyCode)
        {
        // Every release goes to GameView as a game action, whatever screen is showing.
        this.renderer.handleKeyRelease(getGameAction(keyCode));
        }
    public final void keyPressed(int keyCode){
        // Game action for the key; soft keys are matched further down by raw key code instead.
        int i=getGameAction(keyCode);
        // During play the five direction and fire actions are passed as game action codes and any
        // other key as its raw key code, so GameView receives both kinds of value through the same
        // method.
        if(screenState==11) 
               if((i==FIRE)||(i==LEFT)||(i==RIGHT)||( i==UP)||(i==DOWN))
                this.renderer.handleKeyPress(i);
            else
            this.renderer.handleKeyPress(keyCode);
        else
        {
        // Outside play, direction and fire keys drive the current screen; any other key falls to
        // the soft-key branch below.
        if((i==RIGHT )||(i==FIRE )||(i==UP)||(i==DOWN)||(i==LEFT)){
        switch(screenState)
          {
                case 7:
                    if(i==FIRE)
                      {
                          // Leaving the splash closes the tune and drops the splash image, so
                          // neither is held once the main menu shows.
                          if(musicPlayer!=null)
                            {
                              musicPlayer.close();
                              musicPlayer=null;
                            }
                        screenState = 0;
                        introImage=null;
                      }
                    return;

                case 0:
                    if(i==DOWN )
                      {
                        // Down wraps from the last item to the first: with seven items, index 6
                        // goes to 0.
                        mainMenuIndex = (mainMenuIndex + 1) % mainMenuItems.length;
                        return;
                      }
                    else if(i==UP)
                      {
                        if(mainMenuIndex > 0)
                        {
                          mainMenuIndex--;
                          return;
                        }
                        // Up from the first item wraps to the last, index 6 for the main menu.
                        mainMenuIndex = mainMenuItems.length - 1;
                      }
                    else if(i==FIRE)
                      {
                        selectMainItem();
                          return;
                      }
                    return;

                case 10:
                    switch(i)
                      {
                        case LEFT:
                                   letterIndex--;
                                // Letters wrap around, and the country cursor returns to the first
                                // entry since the new row may be shorter than the old one.
                                if(letterIndex<0)
                                  letterIndex=25;
                                countryCursor=0;
                          break;
                        case RIGHT:
                                 letterIndex++;
                                if(letterIndex>25)
                                  letterIndex=0;
                                countryCursor=0;
                          break;
                        case UP:
                                   countryCursor--;
                                // Up from the first country wraps to the row's last entry, which
                                // is "other" in every row.
                                if(countryCursor<0)
                                  countryCursor=countries[letterIndex].length-1;
                          break;
                        case DOWN:
                                 countryCursor++;
                                if(countryCursor>countries[letterIndex].length-1)
                                  countryCursor=0;
                          break;
                        case FIRE:
                            // The chosen name is stored on the MIDlet for the score form, which
                            // then replaces this canvas on the display.
                            SkyScraper_N60.selectedCountry=countries[letterIndex][countryCursor];
                            Display.getDisplay(midlet).setCurrent(highScoreForm);
                               break;

                      }
                    return;

                case 101:
                    if(i==FIRE)
                      {
                        // Fire leaves the instructions and resets the page so they reopen at page
                        // 0.
                        screenState = 0;
                        instructionPage = 0;
                      }
                    else if(i==UP)
                      {
                        if(instructionPage > 0)
                        {
                          instructionPage--;
                          return;
                        }
                      }
                    else if(i==DOWN && instructionPage < 1)
                    {
                      // Only two pages exist, so down has no effect on page 1.
                      instructionPage++;
                      return;
                    }
                    return;

                case 105:
                    if(i==FIRE)
                      {
                          screenState = 0;
                          return;
                      }
                    return;

                case 103:
                    if(i==FIRE)
                      {
                          screenState = 0;
                          return;
                      }
                    return;
                  case 12:
                    if(i==DOWN )
                    {
                        // Same wrapping as the main menu, over five items: index 4 goes to 0.
                        pauseMenuIndex = (pauseMenuIndex + 1) % pauseMenuItems.length;
                        return;
                    }
                    else if(i==UP)
                    {
                        if(pauseMenuIndex > 0)
                          {
                            pauseMenuIndex--;
                            return;
                          }
                        pauseMenuIndex = pauseMenuItems.length - 1;
                    }
                    else
                    if(i==FIRE)
                    {
                        selectPauseItem();
                        return;
                    }
                    return;
                  case 3:
                    if(i==FIRE)
                      {
                        // Menu images are released before the game starts, and play then runs in
                        // state 11.
                        this.renderer.releaseMenuImages();
                        this.renderer.startGame();
                        screenState = 11;
                        return;
                      }
                    return;
                  case 20:
                    if(i==FIRE)
                      {
                        // From game over, fire frees its images and moves to the submit-score
                        // prompt.
                        this.renderer.releaseGameOverImages();
                        screenState = 9;
                        return;
                      }
                    return;
          }
         }
        else
         {
        // soft keys: -7 right, -6 left
        switch(screenState)
          {
                    case 9:
                    // Right soft key answers No, drawn at the right: the form gets false with the
                    // score and is shown at once.
                    if(keyCode==-7)
                      {
                          this.highScoreForm.setSubmission(false, SkyScraper_N60.score);
                          Display.getDisplay(midlet).setCurrent(highScoreForm);
                          return;
                      }
                    else
                       if(keyCode==-6)
                      {
                          // Left soft key answers Yes: the form gets true with the score, and the
                          // country screen comes first, whose fire key then shows the form.
                          this.highScoreForm.setSubmission(true, SkyScraper_N60.score);
                          screenState=10;
                      }
                     return;
                    case 104:
                    // Right soft key is Back to the main menu; left is Continue.
                    if(keyCode==-7)
                      {
                          screenState=0;
                          return;
                      }
                    else
                       if(keyCode==-6)
                      {
                           Display.getDisplay(midlet).setCurrent( scorecardScreen);
                           // The fetch waits until the form shows, so that a connection error's
                           // alert is put up after the form and not hidden by it. It then runs in
                           // a thread of its own, so the phone stays free while it waits.
                           Display.getDisplay(midlet).callSerially(new Runnable()
                           {
                               public void run()
                               {
                                   new Thread()
                                   {
                                       public void run()
                                       {
                                           scorecardScreen.fetchScores();
                                       }
                                   }.start();
                               }
                           });
                      }
                     return;
          }
         }
        }
    }

    /**
     * Draws the screen for the current state; the loading and story screens also advance their own
     * counters here, so their pace follows the paint rate.
     */
    public final void paint(Graphics g)
    {
        g.setClip(0, 0, 176, 208); 
        switch(screenState)
          {
            case 7:
                    // Start is called only while the player is PREFETCHED, not while it is
                    // already playing. After the tune ends it returns to that state and the next
                    // paint replays it.
                    if(SkyScraper_N60.soundOn&&this.musicPlayer!=null&&this.musicPlayer.getState()==Player.PREFETCHED)
                      {
                        try
                          {
                            this.musicPlayer.start();
                          }
                        catch(MediaException e)
                          {
                            e.printStackTrace();
                          }
                      }
                drawSplash(g);

                return;

            // Main and pause menus share one drawing path; drawMenu picks the item list by state.
            case 0:
            case 12:
                this.renderer.drawMenuBackground(g);
                drawMenu(g, screenState);

                return;

            case 3:
                drawIntro(g);
                return;

             case 101:
                drawInstructions(g);
                return;

            case 105:
                drawAbout(g);
                return;

            case 103:
                drawTopScores(g);
                return;
             case 8:
                // One loading step per paint: the first paint already shows 19 left, a 5-pixel
                // bar.
                loadingProgress--;
                drawLoading(g);
                return;

            case 11:
                this.renderer.render(g);
                return;

            case 20:
                this.renderer.paintGameOver(g);
                return;
            case 9:
                drawSubmitScore(g);
                return;
            case 10:
                drawCountrySelect(g);
                return;
            case 104:
                 drawGlobalScorecard(g); 
                return;
          }
    }
    /**
     * Prompt shown before fetching the global scorecard; its Continue and Back labels sit over the
     * left and right soft keys that keyPressed handles for state 104.
     */
    private void drawGlobalScorecard(Graphics g){
    int xPos=88;
    renderer.paintMenu(g);
    // The title is drawn only while GameView's active flag is set.
    if(renderer.active)
    TextRenderer.drawTitle(g, "Global Scorecard", xPos, 65, renderer.selectedMenuImage);
    renderer.textRenderer.setText("", "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility",25);
    renderer.textRenderer.drawText(g, 85, 10, 10, renderer.selectedMenuImage, renderer.unselectedMenuText);
    TextRenderer.drawText(g,"Continue", 38 , 183, renderer.unselectedMenuText);
    TextRenderer.drawText(g,"Back", 146 , 183, renderer.unselectedMenuText);
    }
    private void drawSubmitScore(Graphics g){
    int xPos=88;
    renderer.paintMenu(g);
    if(renderer.active)
    TextRenderer.drawTitle(g, "submit score", xPos, 65, renderer.selectedMenuImage);
    renderer.textRenderer.setText("", "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)",25);
    renderer.textRenderer.drawText(g, 65, 10, 10, renderer.selectedMenuImage, renderer.unselectedMenuText);
    // Yes sits at the left and No at the right, matching soft keys -6 and -7 in keyPressed.
    TextRenderer.drawText(g,"Yes", 30 , 183, renderer.unselectedMenuText);
    TextRenderer.drawText(g,"No", 150 , 183, renderer.unselectedMenuText);
    }
    /**
     * Draws the story text moving upward inside a box on the menu background.
     */
    private void drawIntro(Graphics g){
    renderer.paintMenu(g);
     renderer.textRenderer.setText("", "The ambition of humans to build towers that reach for the sky has fuelled a new race amongst nations to claim the spot for the 'world's tallest building'. Mark your place in this race to the top by participating in this crazy Skyscraper Caper.",25);
    g.drawImage(renderer.joystick, 88, 193, Graphics.HCENTER|Graphics.BOTTOM);
    // The current clip is saved so it can be put back once the text box has been drawn.
    int clipX=g.getClipX();
    int clipY=g.getClipY();
    int clipWidth=g.getClipWidth();
    int clipHeight=g.getClipHeight();
    // Passes the saved clip and the box at 10,80, 156 wide and 103 high, to ClipEffects before the
    // text is drawn.
    ClipEffects.apply(g, ClipEffects.createClip(clipX, clipY, clipWidth, clipHeight, 10, 80, 156, 103));
    // The text top is -95 plus scrollOffset: at 240 it starts at y 145, and at 0 it has risen to
    // -95, one pixel per paint.
    renderer.textRenderer.drawText(g, -95+scrollOffset, 15, 10, renderer.menuText, renderer.unselectedMenuText);
    if(scrollOffset>0)scrollOffset--;
    else
        scrollOffset=240;
    // Restoring the saved clip keeps later drawing on this graphics object from being confined to
    // the box.
    g.setClip(clipX,clipY,clipWidth, clipHeight);
    }
    private void selectPauseItem()
    {

        // Cases follow the order of pauseMenuItems.
        switch(pauseMenuIndex)
        {
            case 0:
              // Save and exit ends the game and goes to the submit-score prompt.
              renderer.endGame();
            screenState = 9;
                return;
            case 1:
                renderer.releaseMenuImages();
                screenState = 11;
                // Returning to play inverts the shared paused flag.
                SkyScraper_N60.paused=!SkyScraper_N60.paused;
                return;
            case 2:
            toggleSound(); return;
            case 3:
                // New game ends the current one and shows the story screen, whose fire key starts
                // a fresh game.
                this.renderer.endGame();
                screenState = 3;
             return;
            case 4:
                try
                  {
                    // Passing true is the only case in which destroyApp calls notifyDestroyed.
                    midlet.destroyApp(true);
                  }
                catch(MIDletStateChangeException e)
                  {
                    e.printStackTrace();
                  }

            return;
        }
    }

    private void selectMainItem()
    {

        // Cases follow the order of mainMenuItems, so reordering the labels requires reordering
        // these cases.
        switch(mainMenuIndex)
          {

                case 0:
                    screenState = 3;
                    // The story text restarts from the bottom of its box each time this screen is
                    // entered.
                    scrollOffset=240;
                    return;
                case 1:
                    screenState = 101;
                    return;
                case 2:
                                        toggleSound();
                    return;
                case 3:
                    screenState = 103;
                    return;
                case 4:
                    screenState = 104;
                    return;
                case 5:
                    screenState = 105;
                    return;
                case 6:
                    try
                    {
                        this.midlet.destroyApp(true);
                    }
                    catch(MIDletStateChangeException e)
                    {
                        e.printStackTrace();
                    }
                    return;
          }
    }

    private void toggleSound()
    {
        // Labels name the action the next press takes: while sound is on they offer "sound OFF".
        SkyScraper_N60.soundOn=!SkyScraper_N60.soundOn;
        if (SkyScraper_N60.soundOn)
        {
            mainMenuItems[2] = "sound OFF";
            pauseMenuItems[2] = "sound OFF";
            return;
        }
        else
        {
        	mainMenuItems[2] = "sound ON";
            pauseMenuItems[2] = "sound ON";
        }
    }

    private void drawAbout(Graphics g)
    {
        this.renderer.paintMenu(g);
         g.drawImage(renderer.joystick, 88, 193, Graphics.HCENTER|Graphics.BOTTOM);
        int xPos = 88;
        if(renderer.active)
          TextRenderer.drawTitle(g, "about examplesoft", xPos, 65, renderer.selectedMenuImage);
        renderer.textRenderer.setText("", "Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @ www.examplesoft.example. What r u waiting for? Get Hooked!",25);
        renderer.textRenderer.drawText(g, 65, 10, 10, renderer.selectedMenuImage, renderer.unselectedMenuText);
    }

    private void drawInstructions(Graphics g)
    {
        this.renderer.paintMenu(g);
         g.drawImage(renderer.joystick, 88, 193, Graphics.HCENTER|Graphics.BOTTOM);
        int xPos = 88;
         if(renderer.active)
             TextRenderer.drawTitle(g, "instructions", xPos, 65, renderer.selectedMenuImage);
        // The text is split across two pages; page 0 draws "}" near the bottom and page 1 draws
        // "{", and each page sets its own part of the text.
        if(instructionPage == 0)
          {
            TextRenderer.drawText(g,"}", xPos, 180, renderer.unselectedMenuText);
            renderer.textRenderer.setText("", "Fit falling tower blocks to form complete floors. Press 4 and 6 to move blocks horizontally and press 5 to rotate the blocks. Press 8 to make the blocks fall down faster. Also watch out for the demolition ball ",25);
          }
        else
            if(instructionPage == 1)
          {
            TextRenderer.drawText(g,"{", xPos, 174, renderer.unselectedMenuText);
            renderer.textRenderer.setText("", "that destroys what you built up. Complete as many floors as possible and make your skyscraper reach for the skies.",25);
          }
        renderer.textRenderer.drawText(g, 65, 10, 10, renderer.selectedMenuImage, renderer.unselectedMenuText);
    }

    /**
     * Draws a two-column table of the five stored entries: a 100 by 89 frame at 38,91, a header
     * rule at y 101 and a divider at x 88, with names at x 63 and scores at x 113, rows 15 pixels
     * apart from y 105.
     */
    private void drawTopScores(Graphics g)
    {
        this.renderer.paintMenu(g);
         g.drawImage(renderer.joystick, 88, 193, Graphics.HCENTER|Graphics.BOTTOM);
        g.setColor(0xFFFFFF);
        g.drawRect(38, 91, 100, 89);
        g.fillRect(38, 101, 100, 1);
        g.fillRect(88, 91, 1, 89);
     
              // Scores come from the arrays loadTopScores fills at start-up.
              for(int i = 0; i < 5; i++)
            TextRenderer.drawText(g,(SkyScraper_N60.topScores[i]) + "", 113, 105+i * 15, renderer.unselectedMenuText);

        for(int i = 0; i < 5; i++)
            TextRenderer.drawText(g,(SkyScraper_N60.topNames[i]) + "", 63, 105+i * 15, renderer.unselectedMenuText);


            TextRenderer.drawText(g,"Name", 63, 92, renderer.unselectedMenuText);
        TextRenderer.drawText(g,"Score", 113, 92, renderer.unselectedMenuText);
           TextRenderer.drawTitle(g, "TOP 5", 88, 65, renderer.selectedMenuImage);
    }
     private void drawCountrySelect(Graphics g)
    {
       renderer.drawMenuBackground(g);
        TextRenderer.drawTitle(g, "select your country", 88, 65, renderer.selectedMenuImage);
        // at most 15 letters fit; scroll the row once the cursor passes the 15th
        for(int i = 0; i < 15; i++)
            if(letterIndex<15)
            {
               if(i == letterIndex)
               {
                TextRenderer.drawTitle(g, alphabet[i],18+(i * 10), 75 ,renderer.selectedMenuImage);
               }else
               TextRenderer.drawTitle(g, alphabet[i],18+ (i * 10), 75 ,renderer.unselectedMenuImage);
            }else
            if(i == 14)
            {
               // Past the 15th letter the row shows the 15 letters ending at letterIndex, which
               // sits in the last slot: for letterIndex 20 the slots hold g to u.
               TextRenderer.drawTitle(g, alphabet[i+(letterIndex-14)], 18+(i * 10), 75 ,renderer.selectedMenuImage);
            }else
            {
                TextRenderer.drawTitle(g, alphabet[i+(letterIndex-14)],18+(i * 10), 75 ,renderer.unselectedMenuImage); 
            }
       // Countries are listed 9 pixels apart from y 85, with the cursor entry drawn in menuText;
       // the longest row, 12 entries, reaches y 184.
       for(int i=0;i<countries[letterIndex].length;i++)
            if(i==countryCursor)
            {
             TextRenderer.drawText(g,countries[letterIndex][i],88, 85+(i*9), renderer.menuText);
            }else
             TextRenderer.drawText(g,countries[letterIndex][i],88, 85+(i*9), renderer.unselectedMenuText);
    }
      
    private void drawMenu(Graphics g, int state)
    {
        this.renderer.drawMenuBackground(g);
        String[] items;
        int selected;
        // State 0 draws the main list and any other state the pause list; GameView draws the
        // highlight from the given index.
        if (state == 0)
          {
            items = this.mainMenuItems;
            selected = this.mainMenuIndex;
          }
        else
          {
            items = this.pauseMenuItems;
            selected = this.pauseMenuIndex;
          }

        this.renderer.drawMenu(g, items, selected);
    }

    /**
     * The bar grows 5 pixels per step inside a 101-wide frame: with 15 steps left it is 25 wide,
     * and at 0 it fills 100 pixels, the splash becomes current and the loading image is dropped.
     */
    private void drawLoading(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 176, 208);    
        if(loadingImage!=null)
           g.drawImage(loadingImage,88, 104,Graphics.HCENTER|Graphics.VCENTER);
        g.setColor(0,0,0);
        g.drawRect(37, 197, 101, 9);
        g.setColor(255,0,0);
        g.fillRect(38, 198, 5*(20-loadingProgress), 8);
        if(loadingProgress == 0)
          {
            screenState = 7;
            loadingImage=null;
        }
    }

    private void drawSplash(Graphics g)
    {
        if(introImage!=null)
         g.drawImage(introImage,0,0, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Draws num with one image per digit, lowest digit at xPos and each higher digit one step
     * left, a step being the digit width plus gapSize. Digit i is (num mod 10^(i+1)) / 10^i, and
     * the loop stops at the first power of ten above num. Example: 305 draws 5 at xPos, 0 one step
     * left and 3 two steps left, then stops at 1000; zero draws a single numbers[0].
     */
    public static void drawRightAlignedNumber(Graphics g, Image numbers[],int xPos,int yPos,int gapSize,int num)
  {if(num==0)
    g.drawImage(numbers[0], xPos, yPos, Graphics.TOP | Graphics.RIGHT);

    for(int i=0;i<10;i++)
    {
          long k=power(10,i);
         if(num>=k)
         {
            if(i!=0)
               g.drawImage(numbers[(int)((num%(k*10))/k)], xPos-i*(numbers[(int)((num%(k*10))/k)].getWidth()+gapSize), yPos, Graphics.TOP | Graphics.RIGHT);
          else
               g.drawImage(numbers[(int)(num%(k*10))], xPos-i*(numbers[(int)((num%(k*10))/k)].getWidth()+gapSize), yPos, Graphics.TOP | Graphics.RIGHT);
                       
          }
          else
              return;
       }
  }
    /**
     * Power by repeated multiplication, with ex 0 giving 1; the product is kept in an int and
     * widened on return, which holds the powers of ten up to 10^9 that the number helpers use.
     */
    public static long power(int num,int ex)
    {
        int result=1;
        for(int i=0;i<ex;i++)
            result*=num;
        return result;
    }
    /**
     * Counts the digits first, then places them from the lowest, starting half the total width
     * right of x 88 and moving one step left per digit. Example: 305 with 8-pixel digits and gap 2
     * gives steps of 10 and a half-width of 15, so 5, 0 and 3 are centred at 103, 93 and 83. Zero
     * draws numbers[0] at 88 and counts no digits, so nothing else is drawn.
     */
    public static void drawCenteredNumber(Graphics g, Image numbers[],int yPos,int gapSize,int num)
  {
        int numLength=0;
        if(num==0)
    g.drawImage(numbers[0], 88, yPos, Graphics.TOP | Graphics.HCENTER);
        for(int h=0;h<10;h++)
        {
        long k=power(10,h);
         if(num>=k)
                numLength++;
         else
         break;
        }
    for(int i=0;i<numLength;i++)
    {
          long k=power(10,i);
                 if(i!=0)
                   g.drawImage(numbers[(int)((num%(k*10))/k)], 88+(numLength*(numbers[(int)((num%(k*10))/k)].getWidth()+gapSize)>>1)-i*(numbers[(int)((num%(k*10))/k)].getWidth()+gapSize), yPos, Graphics.TOP | Graphics.HCENTER);
          else
                   g.drawImage(numbers[(int)(num%(k*10))], (88+(numLength*(numbers[(int)((num%(k*10))/k)].getWidth()+gapSize)>>1))-i*(numbers[(int)((num%(k*10))/k)].getWidth()+gapSize), yPos, Graphics.TOP | Graphics.HCENTER);
                       
          }

  }
    
}
