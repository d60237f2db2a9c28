/*
 * Abstract sink for user messages, progress and multiple-choice questions; subProgress wraps an
 * instance so that a child task's 0–100 progress is rescaled into a sub-range of the parent's,
 * while every other call is forwarded unchanged.
 */
package uk.org.minerio.swing;

import fj.data.Option;

public abstract class UserNotification {

    public abstract void tell(String text);
    public abstract void notify(String text);
    public abstract void progress(int done, String description);
    public abstract Option<String> chooseOneOf(String question, String... answers);
    public final UserNotification subProgress(final int from, final int to) {
        return new UserNotification() {
            @Override
            public void tell(String text) {
                UserNotification.this.tell(text);
            }

            @Override
            public void notify(String text) {
                UserNotification.this.notify(text);
            }

            @Override
            public void progress(int done, String description) {
                // Linear rescale then truncation toward zero: with from 20 and to 60, done 50
                // gives 20 + 50*40/100.0 = 40.
                UserNotification.this.progress((int) (from + done*(to-from)/100.0), description);
            }

            @Override
            public Option<String> chooseOneOf(String question, String... answers) {
                return UserNotification.this.chooseOneOf(question, answers);
            }
        };
    }

}
