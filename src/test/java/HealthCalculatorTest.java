/*
 * Drives the HealthCalculator MIDlet through a headless emulator and checks its splash screen, BMI
 * and BMR results, error texts, exit, and the saving and restoring of form entries. Each test
 * calls start, directly or through startToForm, which launches the MIDlet and keeps its
 * DisplayAccess in fields that the helpers then share. await polls that display until the expected
 * screen type is current. enter, entries, bmi and bmr reach form items by fixed indices, so they
 * depend on the form's layout: inputs at FIELD_INDEX, result strings at 4, 5 and 9, and the images
 * carrying the calculate commands at 6 and 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in the emulator's headless host, with its file record store, which the build
 * keeps under target/emulator-home.
 */
public class HealthCalculatorTest {
	/**
	 * FIELDS and FIELD_INDEX are parallel, so FIELDS[i] names the form item at FIELD_INDEX[i]: age
	 * is item 7 and gender is item 8. entries walks FIELDS while indexing FIELD_INDEX, so both
	 * arrays must stay the same length.
	 */
	private static final String[] FIELDS = {"weight", "weight unit", "height", "height unit", "age", "gender"};
	private static final int[] FIELD_INDEX = {0, 1, 2, 3, 7, 8};

	/**
	 * Both fields are set by start and replaced on every start, so the helpers act on the most
	 * recently launched MIDlet.
	 */
	private HealthCalculator midlet;
	private DisplayAccess display;

	private void start() {
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "HealthCalculator"});
		midlet = (HealthCalculator) MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, for a current screen of the given type.
	 * It then asserts the type, naming the actual current screen on failure, and returns that
	 * screen.
	 */
	private Displayable await(Class<?> type) throws InterruptedException {
		for (int i = 0; i < 100 && !type.isInstance(display.getCurrent()); i++) {
			Thread.sleep(50);
		}
		assertTrue("current is " + display.getCurrent(), type.isInstance(display.getCurrent()));
		return display.getCurrent();
	}

	private Form startToForm() throws InterruptedException {
		start();
		await(SplashScreen.class);
		// Pressing 5 should leave the splash, and the form is awaited rather than assumed to be
		// current at once.
		display.keyPressed(Canvas.KEY_NUM5);
		return (Form) await(Form.class);
	}

	/** Sets the form's fields in the order of FIELDS: a text for a text field, an index for a choice. */
	private void enter(Form form, String... values) {
		// Only as many fields as there are values are set, in FIELDS order, so four values leave
		// age and gender untouched. A choice value goes through parseInt, so it must be a numeric
		// index.
		for (int i = 0; i < values.length; i++) {
			if (form.get(FIELD_INDEX[i]) instanceof TextField) {
				((TextField) form.get(FIELD_INDEX[i])).setString(values[i]);
			} else {
				((ChoiceGroup) form.get(FIELD_INDEX[i])).setSelectedIndex(Integer.parseInt(values[i]), true);
			}
		}
	}

	/**
	 * Builds space-separated name=value pairs, with a choice shown by its selected index, then
	 * trims the trailing space, for example "weight=70 weight unit=0 ...".
	 */
	private String entries(Form form) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < FIELDS.length; i++) {
			Object item = form.get(FIELD_INDEX[i]);
			text.append(FIELDS[i]).append('=').append(item instanceof TextField
					? ((TextField) item).getString() : "" + ((ChoiceGroup) item).getSelectedIndex()).append(' ');
		}
		return text.toString().trim();
	}

	/** Selects the BMI image's Calculate and gives the result and the suggestion. */
	private String bmi(Form form, String... values) {
		enter(form, values);
		// The command is delivered straight to the MIDlet with item 6 as its source, and the
		// result is read back from items 4 and 5.
		midlet.commandAction(midlet.getCmdCalculateBMI(), form.get(6));
		return ((StringItem) form.get(4)).getText() + " | " + ((StringItem) form.get(5)).getText();
	}

	private String bmr(Form form, String... values) {
		enter(form, values);
		// The BMR command uses item 10 as its source, and its text lands in item 9.
		midlet.commandAction(midlet.getCmdCalculateBMR(), form.get(10));
		return ((StringItem) form.get(9)).getText();
	}

	@Test
	public void splashLeavesOnKeyPress() throws Exception {
		assertEquals("Health Calculator", startToForm().getTitle());
	}

	@Test
	public void splashLeavesOnPointerPress() throws Exception {
		start();
		await(SplashScreen.class);
		display.pointerPressed(10, 10);
		await(Form.class);
	}

	@Test
	public void splashLeavesByItsTimeout() throws Exception {
		start();
		await(SplashScreen.class);
		// After 1.5 seconds the splash is still expected to be current. Only the later await,
		// within its five-second poll, expects the form.
		Thread.sleep(1500);
		await(SplashScreen.class);
		assertEquals("Health Calculator", ((Form) await(Form.class)).getTitle());
	}

	@Test
	public void aSplashWithNoListenerGoesBackToTheScreenItReplaced() throws Exception {
		Form form = startToForm();
		Display phone = Display.getDisplay(midlet);
		// This second splash is made directly and has no listener. After its 200 ms duration it is
		// expected to return to the form it replaced.
		SplashScreen splash = new SplashScreen(phone);
		splash.setDuration(200);
		phone.setCurrent(splash);
		await(SplashScreen.class);
		Thread.sleep(800);
		assertSame("left after the duration set", form, display.getCurrent());
		// Setting the splash current twice in a row must still lead back to the form, not to the
		// splash itself, once a key press leaves it.
		phone.setCurrent(splash);
		phone.setCurrent(splash);
		display.keyPressed(Canvas.KEY_NUM5);
		Thread.sleep(500);
		assertSame(form, display.getCurrent());
	}

	@Test
	public void calculatesBmiInKilogramsAndCentimetres() throws Exception {
		assertEquals("BMI Result: 21.6 You are Normal. | Your weight is fine. Keep it!",
				bmi(startToForm(), "70", "0", "180", "0"));
	}

	@Test
	public void calculatesBmiInPoundsAndInchesWithTheRangeInPounds() throws Exception {
		assertEquals("BMI Result: 33.28 You are Moderately obese! | Your weight should between 111.15 - 150.22 lbs!",
				bmi(startToForm(), "200", "1", "65", "1"));
	}

	@Test
	public void bmiCategoriesAndTheRangeInKilograms() throws Exception {
		Form form = startToForm();
		assertEquals("BMI Result: 15.43 You are Underweight! | Your weight should between 59.94 - 81.0 kg!",
				bmi(form, "50", "0", "180", "0"));
		assertEquals("BMI Result: 19.75 You are Normal. | Your weight should between 59.94 - 81.0 kg!",
				bmi(form, "64", "0", "180", "0"));
		assertEquals("BMI Result: 27.77 You are Overweight! | Your weight should between 59.94 - 81.0 kg!",
				bmi(form, "90", "0", "180", "0"));
		assertEquals("BMI Result: 46.29 You are Severely obese! | Your weight should between 59.94 - 81.0 kg!",
				bmi(form, "150", "0", "180", "0"));
	}

	@Test
	public void calculatesFemaleBmrInKilogramsAndCentimetres() throws Exception {
		assertEquals("BMR Result: 1387.0 Calorie.", bmr(startToForm(), "60", "0", "165", "0", "30", "0"));
	}

	@Test
	public void calculatesMaleBmrInPoundsAndInches() throws Exception {
		assertEquals("BMR Result: 1639.0 Calorie.", bmr(startToForm(), "154", "1", "70", "1", "40", "1"));
	}

	@Test
	public void emptyOrZeroFieldsGiveTheErrorText() throws Exception {
		Form form = startToForm();
		// Empty or zero input yields the error text, and the suggestion item's text is null, which
		// string concatenation prints as "null".
		assertEquals("Weight or Height must be a valid number! | null", bmi(form, "", "0", "180", "0"));
		assertEquals("Weight or Height must be a valid number! | null", bmi(form, "70", "0", "0", "0"));
		assertEquals("Weight, Height and Age must be valid number!", bmr(form, "70", "0", "180", "0", "", "0"));
		assertEquals("Weight, Height and Age must be valid number!", bmr(form, "70", "0", "180", "0", "0", "0"));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Form form = startToForm();
		// After exit, the emulator's launcher is the current MIDlet.
		display.commandAction(midlet.getExitCommand(), form);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher);
	}

	@Test
	public void entriesAreSavedAfterACalculationAndRestoredOnTheNextStart() throws Exception {
		Form form = startToForm();
		bmr(form, "154", "1", "70", "1", "40", "1");
		assertEquals("weight=154 weight unit=1 height=70 height unit=1 age=40 gender=1", entries(startToForm()));
		// A BMI calculation stores weight, height and their units, while age and gender keep the
		// values saved by the BMR run. The edits entered afterwards with no calculation are not
		// restored on the next start.
		bmi(form = startToForm(), "60", "0", "165", "0");
		enter(form, "61", "1", "166", "1", "31", "0");
		assertEquals("weight=60 weight unit=0 height=165 height unit=0 age=40 gender=1", entries(startToForm()));
	}

	@Test
	public void pauseAndResumeKeepTheForm() throws Exception {
		Form form = startToForm();
		bmi(form, "70", "0", "180", "0");
		enter(form, "81", "1", "172", "1", "25", "0");
		// Pausing and resuming the same MIDlet keeps the same form current, with its uncalculated
		// edits intact.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		Thread.sleep(300);
		assertSame(form, display.getCurrent());
		assertEquals("weight=81 weight unit=1 height=172 height unit=1 age=25 gender=0", entries(form));
	}

	@Test
	public void aStoredValueThatIsNotANumberIsPrintedAndTheStartGoesOn() throws Exception {
		bmi(startToForm(), "75", "0", "170", "1");
		SettingsStore settings = new SettingsStore("HealthCalculator");
		// height_unit is overwritten with text that is not a number. The next start is expected to
		// print a NumberFormatException and still show the form, with the other entries restored
		// and the height unit back at index 0.
		settings.put("height_unit", "inches");
		settings.save();
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.err is swapped only around start and restored in finally, so later output is not
		// captured even if start throws.
		System.setErr(new PrintStream(printed, true));
		try {
			start();
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString(), printed.toString().contains("NumberFormatException"));
		Form form = (Form) await(Form.class);
		assertTrue(entries(form).startsWith("weight=75 weight unit=0 height=170 height unit=0 "));
	}
}
