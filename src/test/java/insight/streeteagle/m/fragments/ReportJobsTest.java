/*
 * Tests of the reports page. openReports logs in, opens Reports from the drawer and waits until
 * two known report names are listed. pick chooses a spinner entry by clicking the spinner and then
 * the item. One test narrows the list by category and object and mails a report, and the other
 * checks the mail dialog's address checks.
 */
package insight.streeteagle.m.fragments;

import org.junit.Test;

import insight.streeteagle.m.JobTest;
import stubdevice.Phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 34: browsing reports and e-mailing one. */
public class ReportJobsTest extends JobTest {

    private static void pick(String spinner, String item) {
        Phone.click(spinner);
        Phone.click(item);
    }

    private static void openReports() {
        logIn("fleet", "fleet123");
        Phone.drawer("Reports");
        waitFor("the reports", () -> shows("Asset scans") && shows("Daily activity"), 10);
    }

    @Test
    public void browsesReportsByCategoryAndObjectAndEmailsOne() {
        openReports();
        pick("spinner_nav_report", "Safety");
        assertTrue(shows("Speeding events"));
        assertFalse(shows("Daily activity"));
        // After the object type switches to Worker, "Report Fetching" must go away before the same
        // category spinner lists a crew.
        pick("spinner_nav_available_obj_report", "Worker");
        waitFor("the reports of every worker", () -> !shows("Report Fetching"), 10);
        // For Crew 202 the daily report returns and the Safety report is gone.
        pick("spinner_nav_report", "Crew 202");
        assertTrue(shows("Daily activity"));
        assertFalse(shows("Speeding events"));
        Phone.click("report_mail");
        Phone.type("edt_email", "boss@example.com, ops@example.com");
        pick("report_file_type", "EXCEL");
        Phone.click("lbl_ok");
        waitFor("the server's answer", () -> shows("Daily activity (EXCEL) will be emailed to boss@example.com, ops@example.com"), 10);
    }

    @Test
    public void refusesAnEmptyOrInvalidAddress() {
        openReports();
        Phone.click("report_mail");
        Phone.click("lbl_ok");
        // An empty address is refused first, then an address whose domain has no dot.
        assertTrue(shows("please fill contact detail to send report"));
        Phone.type("edt_email", "boss@example");
        Phone.click("lbl_ok");
        assertTrue(shows("Please enter a valid e-mail address."));
    }
}
