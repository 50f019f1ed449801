/*
 * Runs a MIDP calculator for body mass index and basal metabolic rate. Startup shows a timed
 * splash, and dismissing it leads to a single form. That form and its items are built lazily by
 * getter methods and kept in fields, and later code reads those fields directly. Each calculation
 * reads the weight, height and age inputs, converts pounds and inches to metric, and writes the
 * result into a string item. It then saves the inputs through SettingsStore, and startApp reads
 * them back on the next launch to refill the form.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

public class HealthCalculator extends MIDlet implements CommandListener, ItemCommandListener {
	/**
	 * Set by pauseApp and cleared at the end of startApp, so a resume after a pause skips
	 * rebuilding the form and reloading settings.
	 */
	private boolean paused = false;
	/**
	 * Stays null if opening the store fails in startApp, and saveSettings then does nothing.
	 */
	private SettingsStore settings;
	private SplashScreen splash;
	private Form formMain;
	private ChoiceGroup weightUnit;
	private TextField weightField;
	private ImageItem bmiImageItem;
	private TextField heightField;
	private StringItem bmiResult;
	private TextField ageField;
	private ChoiceGroup heightUnit;
	private ImageItem bmrImageItem;
	private ChoiceGroup genderGroup;
	private StringItem bmrResult;
	private StringItem bmiSuggest;
	private Command exitCommand;
	private Command calculateBmiCommand;
	private Command calculateBmrCommand;
	private Command aboutCommand;
	private Image logoImage;
	private Image bmiImage;
	private Image bmrImage;

	/**
	 * The HealthCalculator constructor.
	 */
	public HealthCalculator() {}

	/**
	 * Initilizes the application.
	 */
	public void startMIDlet() {
		// The splash comes first; the main form appears only when the splash reports its dismiss
		// command to commandAction.
		switchDisplayable(null, getSplashScreen());
	}

	public void resumeMIDlet() {}

	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
		Display display = getDisplay();
		
		if (alert == null) {
			display.setCurrent(nextDisplayable);
		} else {
			// With an alert, the display shows the alert first and moves on to nextDisplayable
			// once the alert is dismissed.
			display.setCurrent(alert, nextDisplayable);
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if (displayable == formMain) {
			if (command == exitCommand) {
				exitMIDlet();
			}
		} else if (displayable == splash) {
			// Reached whether the splash times out or is dismissed by a key or pointer, because
			// the splash routes each of these through this listener.
			if (command == SplashScreen.DISMISS_COMMAND)
				switchDisplayable(null, getFormMain());
		}
	}

	public SplashScreen getSplashScreen() {
		if (splash == null) {
			splash = new SplashScreen(getDisplay());
			splash.setTitle("");
			// Registering this MIDlet as listener makes the splash send DISMISS_COMMAND here
			// instead of going back to the previous screen.
			splash.setCommandListener(this);
			splash.setFullScreenMode(true);
			splash.setImage(getImgLogo());
			splash.setText("");
			// Two seconds; the splash starts a fresh dismiss timer with this value each time it is
			// shown.
			splash.setDuration(2000);
		}
		
		return splash;
	}

	public Form getFormMain() {
		if (formMain == null) {
			// The array order is the on-screen order: weight and unit, height and unit, BMI output
			// and button, then age, gender, BMR output and button.
			formMain = new Form("Health Calculator", new Item[] {
				getTextWeight(),
				getCgWeight(),
				getTextHeight(),
				getCgHeight(),
				getStrBMIResult(),
				getStrBMISuggest(),
				getImgCalculateBMI(),
				getTextAge(),	
				getCgGender(),
				getStrBMRResult(),
				getImgCalculateBMR()
			});
			formMain.addCommand(getExitCommand());
			formMain.setCommandListener(this);
		}
		
		return formMain;
	}

	public TextField getTextWeight() {
		if (weightField == null) {
			// NUMERIC limits input to integer values of at most 5 characters, so decimal weights
			// cannot be typed.
			weightField = new TextField("Weight:", null, 5, TextField.NUMERIC);
			weightField.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_VSHRINK);
		}
		
		return weightField;
	}

	public ChoiceGroup getCgWeight() {
		if (weightUnit == null) {
			weightUnit = new ChoiceGroup("", ChoiceGroup.POPUP);
			weightUnit.append("Kilogrammes (KG)", null);
			weightUnit.append("Pounds (LBS)", null);
			weightUnit.setLayout(ChoiceGroup.LAYOUT_EXPAND);
			weightUnit.setFitPolicy(ChoiceGroup.TEXT_WRAP_DEFAULT);
			// Index 0 (kilograms) is preselected; the calculations treat any other index as
			// pounds.
			weightUnit.setSelectedFlags(new boolean[] {true, false});
			weightUnit.setFont(0, Font.getDefaultFont());
			weightUnit.setFont(1, Font.getDefaultFont());
		}
		
		return weightUnit;
	}

	public Command getExitCommand() {
		if (exitCommand == null) {
			exitCommand = new Command("Exit", Command.EXIT, 0);
		}
		
		return exitCommand;
	}

	public TextField getTextHeight() {
		if (heightField == null) {
			heightField = new TextField("Height:", null, 5, TextField.NUMERIC);
			heightField.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_VSHRINK);
		}
		return heightField;
	}

	public ImageItem getImgCalculateBMI() {
		if (bmiImageItem == null) {
			bmiImageItem = new ImageItem("", getImgBMI(), ImageItem.LAYOUT_NEWLINE_BEFORE, "Calculate BMI", Item.PLAIN);
			bmiImageItem.addCommand(getCmdCalculateBMI());
			bmiImageItem.setItemCommandListener(this);
			// The default command lets selecting the image run the BMI calculation directly.
			bmiImageItem.setDefaultCommand(getCmdCalculateBMI());
		}
		
		return bmiImageItem;
	}

	/**
	 * Tells the two image buttons apart by identity. Each branch reads the form's input fields,
	 * which exist because these items are only created inside getFormMain.
	 */
	public void commandAction(Command command, Item item) {
		if (item == bmrImageItem) {
			if (command == calculateBmrCommand) {
				// These stay 0 when parsing fails, so the positivity check below also sends failed
				// input to the error text.
				double w = 0, h = 0;
				int age = 0;
				
				try {
					w = Double.parseDouble(weightField.getString());
					
					if (weightUnit.getSelectedIndex() != 0) {
						// Pounds to kilograms: 154 lb / 2.2046226 is about 69.85 kg.
						w = w / 2.2046226;
					}
					
					h = Double.parseDouble(heightField.getString());
					
					// inches to centimeters
					if (heightUnit.getSelectedIndex() != 0) {
						h = h * 2.54;
					}
					
					age = Integer.parseInt(ageField.getString());
				} catch (Exception ex) {
					bmrResult.setText("Weight, Height and Age must be valid number!");
				}
				
				// Rejects zero and negative values as well as failed parses.
				if (w > 0 && h > 0 && age > 0) {
					double bmr = 0;
					
					// Index 0 is Female, following the append order in getCgGender. Example: a
					// female of 60 kg, 165 cm and age 30 gives 655 + 576 + 297 - 141 = 1387.
					if (genderGroup.getSelectedIndex() == 0) {
						//Female
						bmr = 655 + (9.6 * w) + (1.8 * h) - (4.7 * age);
					} else {
						//Male
						bmr = 66 + (13.7 * w) + (5 * h) - (6.8 * age);
					}
					
					// Math.floor returns a double, so the text shows a trailing .0, as in 1387.0.
					bmrResult.setText("BMR Result: " + Math.floor(bmr) + " Calorie.");
					// Inputs are saved only after a successful calculation.
					saveSettings();
				} else {
					bmrResult.setText("Weight, Height and Age must be valid number!");
				}
			}
		} else if (item == bmiImageItem) {
			if (command == calculateBmiCommand) {
				double w = 0, h = 0;
				
				try {
					w = Double.parseDouble(weightField.getString());
					
					if (weightUnit.getSelectedIndex() != 0) {
						w = w / 2.2046226;
					}
					
					// Dividing by 100 turns centimetres into metres. With inches selected the 2.54
					// factor follows the same division, so 69 in becomes 0.69 * 2.54 = 1.7526 m.
					h = Double.parseDouble(heightField.getString()) / 100;
					
					// inches to meters (value was already divided by 100)
					if (heightUnit.getSelectedIndex() != 0) {
						h = h * 2.54;
					}
				} catch (Exception ex) {
					bmiResult.setText("Weight or Height must be a valid number!");
				}
				
				if (w > 0 && h > 0) {
					// Truncates to two decimals: 70 kg at 1.75 m gives 70 / 3.0625 = 22.857...,
					// which is kept as 22.85.
					double bmi = Math.floor((w / (h * h)) * 100) / 100;
					StringBuffer bmiResultStr = new StringBuffer();
					
					bmiResultStr.append("BMI Result: " + bmi + " You are ");
					
					// Bands are below 18.5, below 25, below 30, below 40, and 40 or more.
					if (bmi < 18.5) {
						bmiResultStr.append("Underweight!");
					} else if (bmi < 25) {
						bmiResultStr.append("Normal.");
					} else if (bmi < 30) {
						bmiResultStr.append("Overweight!");
					} else if (bmi < 40) {
						bmiResultStr.append("Moderately obese!");
					} else {
						bmiResultStr.append("Severely obese!");
					}
					
					// The suggested range is the weight giving a BMI of 18.5 to 25 at this height;
					// for 1.75 m that is 56.65 to 76.56 kg after truncation.
					double maxWeight = 25 * (h * h);
					double minWeight = 18.5 * (h * h);
					
					maxWeight = Math.floor(maxWeight * 100) / 100;  
					minWeight = Math.floor(minWeight * 100) / 100;
					
					// The range is shown unless the BMI lies between 20 and 25 inclusive, so a BMI
					// of 19 is labelled Normal yet still gets a range.
					if (bmi < 20 || bmi > 25) {
						if (weightUnit.getSelectedIndex() == 0) {
							bmiSuggest.setText("Your weight should between " + minWeight + " - " + maxWeight + " kg!");
						} else {
							// The truncated kilogram bounds are converted back to pounds and
							// truncated to two decimals again.
							bmiSuggest.setText("Your weight should between " + Math.floor(minWeight * 2.2046226 * 100) / 100 + " - " + Math.floor(maxWeight * 2.2046226 * 100) / 100 + " lbs!");
						}
					} else {
						bmiSuggest.setText("Your weight is fine. Keep it!");
					}
					
					bmiResult.setText(bmiResultStr.toString());
					saveSettings();
				} else {
					bmiResult.setText("Weight or Height must be a valid number!");
				}
			} 
		}
	}

	public Command getCmdCalculateBMI() {
		if (calculateBmiCommand == null) {
			calculateBmiCommand = new Command("Calculate", Command.ITEM, 0);
		}
		
		return calculateBmiCommand;
	}

	public Image getImgBMI() {
		if (bmiImage == null) {
			try {
				// On failure the stack trace is printed and null is returned; the field stays
				// null, so the next call tries loading again.
				bmiImage = Image.createImage("/bmi.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return bmiImage;
	}

	public Image getImgLogo() {
		if (logoImage == null) {
			try {
				logoImage = Image.createImage("/logo.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return logoImage;
	}

	public StringItem getStrBMIResult() {
		if (bmiResult == null) {
			bmiResult = new StringItem("", null, Item.PLAIN);
		}
					
		return bmiResult;
	}

	public TextField getTextAge() {
		if (ageField == null) {
			ageField = new TextField("Age:", null, 5, TextField.NUMERIC);
			ageField.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_VSHRINK);
		}
		
		return ageField;
	}

	public ChoiceGroup getCgHeight() {
		if (heightUnit == null) {
			heightUnit = new ChoiceGroup("", ChoiceGroup.POPUP);
			heightUnit.append("Centimeter (CM)", null);
			heightUnit.append("Inches (IN)", null);
			heightUnit.setLayout(ChoiceGroup.LAYOUT_EXPAND);
			heightUnit.setSelectedFlags(new boolean[] {false, false});
			heightUnit.setFont(0, Font.getDefaultFont());
			heightUnit.setFont(1, Font.getDefaultFont());
		}
		
		return heightUnit;
	}

	public ChoiceGroup getCgGender() {
		if (genderGroup == null) {
			genderGroup = new ChoiceGroup("", ChoiceGroup.POPUP);
			genderGroup.append("Female", null);
			genderGroup.append("Male", null);
			genderGroup.setLayout(ChoiceGroup.LAYOUT_EXPAND);
			genderGroup.setSelectedFlags(new boolean[] {true, false});
			genderGroup.setFont(0, Font.getDefaultFont());
			genderGroup.setFont(1, Font.getDefaultFont());
		}
		
		return genderGroup;
	}

	public ImageItem getImgCalculateBMR() {
		if (bmrImageItem == null) {
			bmrImageItem = new ImageItem("", getImgBMR(), ImageItem.LAYOUT_NEWLINE_BEFORE, "<Missing Image>", Item.PLAIN);
			bmrImageItem.addCommand(getCmdCalculateBMR());
			bmrImageItem.setItemCommandListener(this);
			bmrImageItem.setDefaultCommand(getCmdCalculateBMR());
		}
		
		return bmrImageItem;
	}	

	public Image getImgBMR() {
		if (bmrImage == null) {
			try {
				bmrImage = Image.createImage("/bmr.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		return bmrImage;
	}
	
	public StringItem getStrBMRResult() {
		if (bmrResult == null) {
			bmrResult = new StringItem("", null);
		}
		
		return bmrResult;
	}

	public Command getCmdCalculateBMR() {
		if (calculateBmrCommand == null) {
			calculateBmrCommand = new Command("Calculate", Command.ITEM, 0);
		}
		
		return calculateBmrCommand;
	}

	/*
	 * Returns Suggests label
	 */
	public StringItem getStrBMISuggest() {
		if (bmiSuggest == null) {
			bmiSuggest = new StringItem("", null);
		}
		
		return bmiSuggest;
	}

	public Command getCmdAbout() {
		if (aboutCommand == null) {
			aboutCommand = new Command("About", Command.SCREEN, 0);
		}
		
		return aboutCommand;
	}


	/**
	 * Returns the display for the MIDlet.
	 * @return The display
	 */
	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	/**
	 * Exits the MIDlet: clears the display and triggers
	 * the destruction of the MIDlet.
	 */
	public void exitMIDlet() {
		// destroyApp is called explicitly because notifyDestroyed does not invoke it.
		switchDisplayable(null, null);
		
		destroyApp(true);
		notifyDestroyed();
	}

	public void startApp() {
		//Load settings
		if (paused) {
			resumeMIDlet();
		} else {
			// The form is built before the store is read, because the restore steps below write
			// straight into the item fields.
			getFormMain();
			
			try {
				settings = new SettingsStore("HealthCalculator");
				
				if (settings.get("weight") != null) {
					weightField.setString(settings.get("weight"));
				}
				
				if (settings.get("weight_unit") != null) {
					// Unit and gender are stored as index strings by saveSettings and parsed back
					// into selection indexes here.
					weightUnit.setSelectedIndex(Integer.parseInt(settings.get("weight_unit")), true);
				}
				
				if (settings.get("height") != null) {
					heightField.setString(settings.get("height"));
				}
				
				if (settings.get("height_unit") != null) {
					heightUnit.setSelectedIndex(Integer.parseInt(settings.get("height_unit")), true);					
				}

				if (settings.get("age") != null) {
					ageField.setString(settings.get("age"));
				}
				
				if (settings.get("gender") != null) {
					genderGroup.setSelectedIndex(Integer.parseInt(settings.get("gender")), true);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			startMIDlet();
		}
		
		paused = false;
	}

	public void pauseApp() {
		paused = true;
	}

	/**
	 * Called by the system to indicate that the MIDlet is being
	 * shut down, or when the MIDlet requests to be destroyed
	 * through {@link #notifyDestroyed notifyDestroyed}. This
	 * implementation has no cleanup to do, so it does nothing.
	 * @param unconditional true if a release is required.
	 */
	public void destroyApp(boolean unconditional) {}

	/**
	 * Save current user information
	 */
	private void saveSettings() {
		// Copies every input and selection into the map, then persists the whole map in one save.
		if (settings != null) {
			if (heightField.getString() != null) {
				settings.put("height", heightField.getString());
			}
			
			settings.put("height_unit", Integer.toString(heightUnit.getSelectedIndex()));
			
			if (weightField.getString() != null) {
				settings.put("weight", weightField.getString());
			}
			
			settings.put("weight_unit", Integer.toString(weightUnit.getSelectedIndex()));
			
			if (ageField.getString() != null) {
				settings.put("age", ageField.getString());
			}
			
			settings.put("gender", Integer.toString(genderGroup.getSelectedIndex()));
			
			try {
				// A store failure is only printed; the values stay in memory and are written on
				// the next successful save.
				settings.save();
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}
		}
	}	
}
