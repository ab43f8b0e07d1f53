/* Stand-in for JPen's PenListener (mouse only, no tablet): see jpen.PenManager. */
package jpen.event;

import jpen.PButtonEvent;
import jpen.PKindEvent;
import jpen.PLevelEvent;
import jpen.PScrollEvent;

public interface PenListener
{
	void penButtonEvent(PButtonEvent ev);
	void penKindEvent(PKindEvent ev);
	void penLevelEvent(PLevelEvent ev);
	void penScrollEvent(PScrollEvent ev);
	void penTock(long availableMillis);
}
