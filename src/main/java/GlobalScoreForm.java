import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final
		class GlobalScoreForm
		extends Form
		implements CommandListener {
	private
			String[][]
			scoreTable;

	private
			String
			responseText; // the text received from server.
	private
			Command backCommand;
	private
			Alert errorAlert; // the alert to show connection errors.
	HttpConnection
			connection;

	SkyScraper_N60 game;

	/**
	 * Creates the global score form.
	 */
	public GlobalScoreForm(SkyScraper_N60 parent) {
		super("Global Scorecard");
		game = parent;
		backCommand = new Command("Back", Command.BACK, 1);

		// create alert showing any connection errors
		errorAlert = new Alert("Connection Error"); // Alert error title

		errorAlert.setString("Couldn't retrieve data from the server.");
		// Alert error
		// message
		errorAlert.setType(AlertType.ERROR);
		errorAlert.setTimeout(3000);

		// set up this class to be the CommandListener
		setCommandListener(this);
	}

	/**
	 * Loads the global scores by fetching the text from the server and then
	 * converting it into a table format. On failure will present the user with
	 * an alert box and return to the main screen.
	 */
	public final
			void
			fetchScores() {
		append("Please wait while retrieving online scores...");
		try {
			// Create the table and response text.
			scoreTable = null;
			scoreTable = new String[11][2];
			responseText = "";
			connection =
					(HttpConnection) Connector.open("http://www.scores.example/backend/globalhighscore.asp?game=SkyScraper&series=N60&country=southafrica&top=10");
			InputStream inStream =
					connection.openInputStream();
			int ch;
			int length = (int) connection.getLength();
			connection.getResponseCode();

			if (length > 0) {
				byte[] data = new byte[Math.min(length, 1024)];
				int remaining = length;
				int n;
				while (remaining > 0 &&
						(n = inStream.read(data, 0, Math.min(remaining, data.length))) != -1) {
					for (int i = 0; i < n; i++) {
						responseText =
								responseText + (char) data[i];
					}
					remaining -= n;
				}
			}
			else {
				while ( (ch = inStream.read()) != -1) {
					responseText = responseText + (char) ch;
				}
			}
			inStream.close();
			// Convert the text into table format.
			populateTable();
		}
				catch (Exception e) {
			// Something failed with the connection so inform the
			// user and return
			game.resetCanvasState();
			Display.getDisplay(game).setCurrent(errorAlert, game.canvas);
			while (size() > 0) {
				delete(size() - 1);
			}

			e.printStackTrace();
		}
				finally {
			try {
				connection.close();
				connection = null;
				System.gc();
			}
					catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method to convert the text received from the webserver into a 2D array of
	 * scores and player names that can be displayed in the form.
	 */
	private
			void
			populateTable() {
		try {
			// state while processing the string character-by-character:
			// current row, and whether we are processing a player name or a score
			int y = 0, x = 0;
			// remove the wait message
			delete(0);
			scoreTable[0][0] = "";
			for (int i = 0; i < responseText.length(); i++) {
				// two '~' characters in a row separate the elements.
				if (responseText.charAt(i) == '~' && responseText.charAt(i + 1) == '~') {
					// We alternate between rows and columns, depending on what
					// element we are currently processing:
					if (x == 1) {
						y++;
						x = 0;
					}
					else {
						x++;
					}
					scoreTable[y][x] = "";
					// skip the second '~'
					i++;
				}
				else { // continue to append to the element we are currently in
					scoreTable[y][x] =
							scoreTable[y][x] + responseText.charAt(i);
				}
			}
			while (size() > 0) {
				delete(size() - 1);
			} // clear the form.
			append("Top 10 scores\n");
			// Build the new form based on the info in the table.
			for (int i = 0; i < 10; i++) {

				// rows the server didn't send stay null
				if (scoreTable[i][0] != null && scoreTable[i][0].length() != 0 && !scoreTable[i][0].equals("null")) {
					append("" + (i + 1) + ". " + scoreTable[i][0] + " - " + scoreTable[i][1] + "\n");
				}
				else if (scoreTable[i][0] == null || scoreTable[i][0].length() == 0 || scoreTable[i][0].equals("null")) {
					append("No player played");
				}
			}
		}
				catch (Exception e) {

			e.printStackTrace();
		}
			addCommand(backCommand);
	}

	/**
	 * This method deals with all user command possibilities.
	 *
	 * @param command                                The command the user has
	 *      selected.
	 *
	 */
	public
			void
			commandAction(Command command, Displayable displayable) {

		if (command == backCommand) {
			try {
				System.gc();
			}
					catch (Exception e) {
				e.printStackTrace();
			}

			// return to main screen
			game.resetCanvasState();
			Display.getDisplay(game).setCurrent(game.canvas);

			while (size() > 0) {
				delete(size() - 1);
			}

			removeCommand(backCommand);
		}
	}
};
