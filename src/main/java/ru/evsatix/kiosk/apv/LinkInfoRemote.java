package ru.evsatix.kiosk.apv;

/** A link to a page of another file. */
public class LinkInfoRemote extends LinkInfo {
    public LinkInfoRemote(float l, float t, float r, float b) {
        super(l, t, r, b);
    }

    @Override
    public void acceptVisitor(LinkInfoVisitor visitor) {
        visitor.visitRemote(this);
    }
}
