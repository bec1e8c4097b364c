import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The HighScoreForm class is used to enter the player's name and email
 * and to save or submit the score.
 */
public final
		class HighScoreForm
		extends Form
		implements CommandListener {

	SkyScraper_N60 game;

	boolean online;

	int score;

	HttpConnection connection;

	static
			RecordStore
			scoreStore;

	public
			static
			String
			scoreData;

	TextField
			nameField,
			emailField;

	Command
			cancelCommand,
			okCommand; // commands.


	/**
	 * Constructor for the HighScoreForm object
	 *
	 * @param parent The MIDlet that owns this form
	 */
	public HighScoreForm(SkyScraper_N60 parent) {
		super("Submit Your Score"); // create form

		game = parent;
		// create commands
		okCommand = new Command("OK", Command.SCREEN, 1);
		cancelCommand =
				new Command("Cancel", Command.CANCEL, 1);

		// Setup the text field.
		nameField =
				new TextField("Your name:", "", 15, TextField.ANY);

		// Setup the text field.
		emailField =
				new TextField("Email:", "", 30, TextField.ANY);

		// fill name and email fields with previous entered values.
		nameField.setString(SkyScraper_N60.playerName);

		emailField.setString(SkyScraper_N60.playerEmail);

		// add commands
		addCommand(okCommand);
		addCommand(cancelCommand);
		// append the text field items
		append(nameField);
		append(emailField);
		// add command listener
		setCommandListener(this);
	}

	final void setSubmission(boolean online, int newScore) {
		this.online = online;
		score = newScore;
	}

	/**
	 * This method deals with all user command possibilities.
	 *
	 * @param command                                The command the user has
	 *      selected.
	 */
	public
			void
			commandAction(Command command, Displayable displayable) {
		// Determine which command was generated.
		if (command == okCommand) {
			// the user pressed a command which requires
			// data, so check that the data is valid
			if (nameField.getString().length() == 0 ||
					emailField.getString().length() == 0) {

				/*
				 * if the data is invalid, show an alert; simply
				 * restoring the display is not enough since the OK
				 * command event will cause the form to be displayed again
				 */
				Alert alert = new Alert("ERROR");
				alert.setString("Name and email can not be null");
				alert.setType(AlertType.ERROR);
				alert.setTimeout(3000); // alert disappears after 3 s
				Display.getDisplay(game).setCurrent(alert);

			}

			else // data to command is valid, so process the command
			{

				// remember the entered name and email.
				SkyScraper_N60.playerName = nameField.getString();

				SkyScraper_N60.playerEmail = emailField.getString();

				/*
				 * Determine which command the data was valid for, and
				 * accordingly perform some action.
				 */
				if (!online) {

					saveScores(); // update highest score entries

					// return to main screen
					game.resetCanvasState();
					Display.getDisplay(game).setCurrent(game.canvas);
				} else {
					// remember the entered name and email.
					SkyScraper_N60.playerName = nameField.getString();

					SkyScraper_N60.playerEmail = emailField.getString();

					append("Name:" + SkyScraper_N60.playerName + "\n"
							 + "Email: " + SkyScraper_N60.playerEmail
							 + "\n" + "Contrystr: " + SkyScraper_N60.selectedCountry
							 + "\n" + "Score: " + score + "\n");

					// submit in a thread of its own, so the phone stays free to
					// paint the form and ask for network permission meanwhile
					new Thread() {
						public void run() {
							submitOnline();
						}
					}.start();
				}

			}
		} else if (command == cancelCommand) {
			// return to main screen
			game.resetCanvasState();
			Display.getDisplay(game).setCurrent(game.canvas);
		}
	}

	/**
	 * Update the top 5 scores and score names and build the record string.
	 *
	 * @return   true if the score entered the table
	 */
	private
			boolean
			updateTopScores() {
		int currScore = score;
		String currName = SkyScraper_N60.playerName;



		boolean entered = false;
		// go over each score in the score table, and check if game fits in there

		for (int i = 0; i < 5; i++) {
			// if the table score is lower than the current score,
			// switch those two scores and names, otherwise
			// leave those scores and names as is.
			if (SkyScraper_N60.topScores[i] < currScore) {

				entered = true;
				int tempScore = currScore;
				currScore = SkyScraper_N60.topScores[i];
				SkyScraper_N60.topScores[i] = tempScore;

				String tempName = currName;
				currName = SkyScraper_N60.topNames[i];
				SkyScraper_N60.topNames[i] = tempName;

			}
		}
		// write back the highest scores to the string
		scoreData =
				SkyScraper_N60.topNames[0] + '@' + SkyScraper_N60.topScores[0] +

						'/' + SkyScraper_N60.topNames[1] + '*' +
						SkyScraper_N60.topScores[1] + '~' + SkyScraper_N60.topNames[2] + '^' +
						SkyScraper_N60.topScores[2] + '(' + SkyScraper_N60.topNames[3] + ')'
						+ SkyScraper_N60.topScores[3] + '!' + SkyScraper_N60.topNames[4] +
						'#' + SkyScraper_N60.topScores[4] + '%' +

						SkyScraper_N60.playerName + '&' +

						SkyScraper_N60.playerEmail +

						'$' + SkyScraper_N60.selectedCountry +
						'+';

		return entered;


	}

	/**
	 * Save the top five high scores.
	 */
	private
			void
			saveScores() {
		updateTopScores();

		try {
			// encode the score data
			byte[] records;
			try {
				ByteArrayOutputStream baos =
						new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeUTF(scoreData);
				records = baos.toByteArray();
				dos.close();
			}
					// failed to create new high score record
					catch (IOException e) {
				throw new RecordStoreException();
			}

			// open a record store
			scoreStore =
					RecordStore.openRecordStore("SkyScraper", true);

			// replace the first record with the updated data
			scoreStore.setRecord(1, records, 0, records.length);

			closeStore(); // close the record

		}
				// failed to write new highscore record
				catch (RecordStoreException e) {
			closeStore();
			System.out.println("xxxxxxxxx");
		}
	}

	private void submitOnline() {

		append("Please wait while retrieving online scores...");


		try {

			String url = "http://www.scores.example/backend/scoresubmission.asp?game=SkyScraper&name=" + SkyScraper_N60.playerName.replace(' ', '_') + "&score=" + score
					 + "&series=N60" + "&email=" + SkyScraper_N60.playerEmail +
					"&country=" + SkyScraper_N60.selectedCountry.replace(' ', '_');
		        connection =
		                (HttpConnection) Connector.open(url);
		        connection.getResponseCode();

			// the name and email fields, items 0 and 1, stay for the next score
			while (size() > 2) {
				delete(size() - 1);
			}
			// return to main screen, unless the player has left the form
			// while the server took its time
			if (isShown()) {
				game.resetCanvasState();
				Display.getDisplay(game).setCurrent(game.canvas);
			}
		}
				catch (Exception e) {
			e.printStackTrace();
			while (size() > 2) {
				delete(size() - 1);
			}
			append("Connection Failed\n");
		}
				finally {
			try {
				connection.close();
				connection = null;
			}
					catch (Exception e) {
				e.printStackTrace();
			}
		}
		saveScores();
	}

	/**
	 * Write the default score values.
	 */
	private static
			void
			writeDefaultScores() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			byte[] records;
			try {
				scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
				// Create record to write into the database by encoding the
				// default score data into bytes.
				dos.writeUTF(scoreData);
				records = baos.toByteArray();
				dos.close();
			}
					// failed to create new high score record
					catch (IOException e0) {
				System.out.println(e0);
				throw new RecordStoreException();
			}

			// add the new record to the database
			scoreStore.addRecord(records, 0, records.length);

		}
				// failed to write new highscore record
				catch (RecordStoreException e) {
			closeStore();
			System.out.println(e);
			return;
		}
	}

	public
			static
			void
			loadScores() {

		try {
			// open the record store
			scoreStore =
					RecordStore.openRecordStore("SkyScraper", true);

			// if there are no records, write the default values
			// to the newly created record
			if (scoreStore.getNumRecords() == 0) {
				writeDefaultScores();
			}

			// otherwise, load the records
			else {
				byte[] records;
				// read the first record
				if ( (records = scoreStore.getRecord(1)) != null) {
					try {
						ByteArrayInputStream bais =
								new
								ByteArrayInputStream(records);
						DataInputStream dis = new
								DataInputStream(bais);
						scoreData = dis.readUTF();
						dis.close();
						if (scoreData.equals("")) {
							scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
						}
					}
							// failed to read record
							catch (IOException ex) {

					}
				}
			}

		}
				// failed to read from record store
				catch (RecordStoreException e) {
			System.out.println(e);
		}

		// close record store
		closeStore();
		return;
	}

	/**
	 * Closes the score record store if it is open.
	 */
	private
			static
			void
			closeStore() {
		if (scoreStore != null) {
			try {
				scoreStore.closeRecordStore();
			}

					// don't care about any exceptions
					catch (RecordStoreException e) {
			}

			scoreStore = null;
		}
	}
}
