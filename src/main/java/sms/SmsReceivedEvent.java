package sms;

/**
 * Posted on the EventBus when an incoming SMS carried a one-time login code.
 */
public class SmsReceivedEvent {

    private final String code;

    public SmsReceivedEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
