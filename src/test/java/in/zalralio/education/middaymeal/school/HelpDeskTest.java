package in.zalralio.education.middaymeal.school;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HelpDeskTest extends AppTest {

    @Test
    public void contactsAreListedFromTheLoginScreenAndTheFooter() throws Exception {
        HelpDesk helpDesk = helpDeskFromTheLoginScreen();
        assertEquals(3, contacts(helpDesk).getAdapter().getCount());
        View contact = contact(helpDesk, 0);
        assertEquals("K. Ramesh|District Coordinator|9848012345|dc.mdm@meals.example|District", String.join("|",
                text(contact, R.id.name), text(contact, R.id.designation), text(contact, R.id.mobile_number),
                text(contact, R.id.email), text(contact, R.id.category)));
        assertEquals(0xFF1565C0, ((ColorDrawable) contact.findViewById(R.id.category).getBackground()).getColor());

        Dashboard dashboard = dashboard(ENROLLED, "zphs101");
        click(dashboard, R.id.helpdesk);
        open(dashboard, HelpDesk.class);
    }

    @Test
    public void callIconDialsThatContact() throws Exception {
        HelpDesk helpDesk = helpDeskFromTheLoginScreen();
        contact(helpDesk, 1).findViewById(R.id.call).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9848067890", call.getDataString());
    }

    private static HelpDesk helpDeskFromTheLoginScreen() throws Exception {
        LandingActivity landing = launch();
        click(landing, R.id.help_desk);
        HelpDesk helpDesk = open(landing, HelpDesk.class);
        awaitService();
        return helpDesk;
    }

    private static ListView contacts(HelpDesk helpDesk) {
        return (ListView) helpDesk.findViewById(R.id.helpDesk_list);
    }

    private static View contact(HelpDesk helpDesk, int position) {
        return contacts(helpDesk).getAdapter().getView(position, null, contacts(helpDesk));
    }
}
