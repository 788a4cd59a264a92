/*
 * Each test logs in as fleet, goes to the drawer's Dispatch page and drives the job or message
 * screen by view id and visible text; the tests wait for the server's replies to appear as dialog
 * text. openDispatch does the shared steps up to picking the recipient, so a test starts with that
 * recipient's form open.
 */
package insight.streeteagle.m.dispatch_section;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import insight.streeteagle.m.JobTest;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.activitys.JobActivity;
import insight.streeteagle.m.activitys.MessageActivity;
import insight.streeteagle.m.global.Global;
import stubdevice.Maps;
import stubdevice.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 23 to 26: send a job to a vehicle or worker, follow sent jobs, send a text message,
 * follow sent messages.
 */
public class DispatchJobsTest extends JobTest {

    /** From the drawer's Dispatch page: the Jobs or Messages row, the Send or History tab, then the recipient. */
    private static void openDispatch(String row, String tab, String type, String recipient) {
        // Every test that uses this helper begins with a fresh log-in, so the drawer is reached
        // from the main screen.
        logIn("fleet", "fleet123");
        Phone.drawer("Dispatch");
        Phone.click(row);
        // Accepting either activity lets one helper serve both the Jobs and the Messages rows.
        waitFor("the dispatch screen", () -> Phone.currentActivity() instanceof JobActivity || Phone.currentActivity() instanceof MessageActivity, 10);
        Phone.click(tab);
        // The spinner ids are crossed: the Jobs screen's ids end in dispatch and the Messages
        // screen's ids end in job. The first spinner picks the type and the second picks the
        // object.
        String[] spinners = row.equals("Jobs") ? new String[]{"spinner_nav_available_obj_dispatch", "spinner_nav_dispatch"}
                : new String[]{"spinner_nav_available_obj_job", "spinner_nav_job"};
        Phone.click(spinners[0]);
        Phone.click(type);
        Phone.click(spinners[1]);
        Phone.click(recipient);
    }

    @Test
    public void sendsAJobToAnObjectsPlaceAndShowsItInTheHistory() {
        openDispatch("Jobs", "Send", "Vehicle", "Van 104");
        Phone.type("Dispatch_Job_Name", "Deliver pipes");
        Phone.type("Dispatch_Job_Notes", "Gate 3");
        Phone.click("choose_Location_option");
        Phone.click("Worker");
        // the first worker listed is the destination
        assertTrue(shows("Spinner #spinner_extra_object_selection selected TextView #row_text_name_spinner \"Crew 201\""));
        // The destination worker's marker must be on the form's map.
        Maps.current().marker("Crew 201");
        Phone.click("fab_send_job");
        waitFor("the server's answer", () -> shows("Job Deliver pipes sent to Van 104"), 20);
        // The name field showing its hint means the form was cleared after the send.
        assertTrue(shows("EditText #Dispatch_Job_Name hint"));
        Phone.click("OK");
        Phone.click("History");
        // Refresh reloads the history, so the new job is listed with the status Sent.
        Phone.click("fab_refresh_dispatch_jobs");
        waitFor("the job in the history", () -> shows("\"Deliver pipes\"") && shows("#row_text2 \"Sent\""), 20);
    }

    @Test
    public void sendsAJobToThePhonesPosition() {
        openDispatch("Jobs", "Send", "Worker", "Crew 202");
        Phone.type("Dispatch_Job_Name", "Come back");
        Phone.click("choose_Location_option");
        Phone.click("Current location");
        // A location fix at these coordinates must place the Current Location marker there.
        Phone.locate(41.95, -87.66);
        assertEquals(41.95, Maps.current().marker("Current Location").position().latitude, 1e-9);
        Phone.click("fab_send_job");
        waitFor("the server's answer", () -> shows("Job Come back sent to Crew 202"), 20);
    }

    @Test
    public void refusesAJobWithoutNameOrLocationThenSendsItToAPlacePickedOnTheMap() {
        openDispatch("Jobs", "Send", "Vehicle", "Truck 102");
        Phone.click("fab_send_job");
        // The name is checked first; no location has been chosen yet either.
        assertTrue(shows("'JobName' text input cannot be blank"));
        Phone.click("OK");
        Phone.type("Dispatch_Job_Name", "Deliver pipes");
        Phone.click("choose_Location_option");
        Phone.click("Map");
        Phone.click("fab_send_job");
        // The Map option needs a long-click on the map before a send.
        assertTrue(shows("You must select a location first"));
        Phone.click("OK");
        Maps.current().longClick(new LatLng(41.9, -87.7));
        // The long-clicked point is shown as an address in the marker's info window.
        assertTrue(shows("TextView #infoSnippet \"1000 N Sacramento Blvd, Chicago IL\""));
        Phone.click("fab_send_job");
        waitFor("the server's answer", () -> shows("Job Deliver pipes sent to Truck 102"), 20);
    }

    @Test
    public void showsTheSentJobsOfTheRecipientAndTheirDetail() {
        openDispatch("Jobs", "History", "Vehicle", "Truck 101");
        waitFor("the jobs of Truck 101", () -> shows("\"Deliver pallets\""), 20);
        Phone.click("Deliver pallets");
        // The detail dialog lists the job ID, the stop times and each note line, indented.
        assertTrue(shows("ID: J-501") && shows("Arrival: ") && shows("Notes:\n  Dock 4\n  Ask for the receiving desk"));
        Phone.click("OK");
        Phone.click("spinner_nav_dispatch");
        // Picking another vehicle on the same tab must replace the list, not add to it.
        Phone.click("Van 103");
        waitFor("the jobs of Van 103", () -> shows("\"Hardware drop\"") && !shows("\"Deliver pallets\""), 20);
    }

    @Test
    public void showsNoTimeForAStopTheJobHasNotReached() {
        openDispatch("Jobs", "History", "Vehicle", "Truck 101");
        waitFor("the jobs of Truck 101", () -> shows("\"Pick up returns\""), 20);
        Phone.click("Pick up returns");
        // A stop the job has not reached yet shows its label with nothing after it.
        assertTrue(shows("Read: ") && shows("In Transit: \nArrival: \n"));
    }

    @Test
    public void sendsATextMessageThatShowsInTheHistory() {
        openDispatch("Messages", "Send", "Vehicle", "Truck 102");
        Phone.type("Dispatch_Msg_From", "Dispatch");
        Phone.type("Dispatch_Msg_Body", "Bring the spare key");
        Phone.click("Dispatch_Msg_YesNo");
        Phone.click("fab_send_msg");
        waitFor("the server's answer", () -> shows("Message sent to Truck 102"), 20);
        Phone.click("OK");
        // After OK, the app goes back to the drawer screen, where the Messages row is clicked
        // again.
        assertTrue(Phone.currentActivity() instanceof DrawerActivity);
        Phone.click("Messages");
        Phone.click("History");
        waitFor("the message in the history", () -> shows("\"Bring the spare key\""), 20);
    }

    @Test
    public void sendsAMessageWhenNoObjectWasPickedYet() {
        logIn("fleet", "fleet123");
        Phone.drawer("Dispatch");
        // Clears the object picked so far, so the message screen must open with no recipient
        // preselected.
        Global.GLOBAL_SELECTED_ITEM = null;
        Phone.click("Messages");
        waitFor("the messages screen", () -> Phone.currentActivity() instanceof MessageActivity, 10);
        Phone.click("spinner_nav_available_obj_job");
        Phone.click("Vehicle");
        Phone.click("spinner_nav_job");
        Phone.click("Truck 102");
        Phone.type("Dispatch_Msg_From", "Dispatch");
        Phone.type("Dispatch_Msg_Body", "Call the yard");
        Phone.click("fab_send_msg");
        waitFor("the server's answer", () -> shows("Message sent to Truck 102"), 20);
    }

    @Test
    public void refusesAMessageWithABlankField() {
        openDispatch("Messages", "Send", "Vehicle", "Truck 102");
        Phone.type("Dispatch_Msg_From", "Dispatch");
        Phone.click("fab_send_msg");
        // With the body left blank, the send is refused with this message.
        assertTrue(shows("'From' and 'Message Body' cannot be blank"));
    }

    @Test
    public void showsTheSentMessagesOfAWorkerAndTheirDetail() {
        openDispatch("Messages", "History", "Worker", "Crew 201");
        waitFor("the messages of Crew 201", () -> shows("\"Can you bring the spare ladder?\""), 20);
        Phone.click("Can you bring the spare ladder?");
        // The dialog title is the sender given when the message was sent; the status and the
        // response follow.
        assertTrue(shows("TextView #alertTitle \"Yard\"") && shows("Status: Read\nResponse: Yes"));
    }

    @Test
    public void showsNoReadTimeForAMessageNotReadYet() {
        openDispatch("Messages", "History", "Vehicle", "Truck 101");
        waitFor("the messages of Truck 101", () -> shows("\"Gate code is 4411\""), 20);
        Phone.click("Gate code is 4411");
        // Read stays empty for an unread message, and the Body line comes right after it.
        assertTrue(shows("Received: ") && shows("Read: \nBody:"));
    }

    @Test
    public void showsTheSentMessagesOfAWorkerPickedWhileAPlaceIsSelectedOnTheMap() {
        logIn("fleet", "fleet123");
        // Tapping the Main depot marker selects a location first, and that selection must not stop
        // the worker's messages from loading.
        Phone.tap("Main depot");
        Phone.drawer("Dispatch");
        Phone.click("Messages");
        waitFor("the dispatch screen", () -> Phone.currentActivity() instanceof MessageActivity, 10);
        Phone.click("History");
        Phone.click("spinner_nav_available_obj_job");
        Phone.click("Worker");
        waitFor("the messages of Crew 201", () -> shows("\"Can you bring the spare ladder?\"") && !shows("Refresh Data"), 20);
    }
}
