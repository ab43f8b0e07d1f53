/*
 * Saves a circuit as XML and rebuilds it from that XML. Saving asks each gate and bubble for its
 * own element, and wraps each orphan stroke's fragments in a sketch element, all under one circuit
 * root. Loading walks the root's element children in document order and sorts them by tag into
 * bubbles, orphan sketches and gates. Helpers find required children, throwing IOException when
 * one is absent, and turn point and fragment elements back into objects.
 */
package brametro.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import brametro.SketchEvent;
import brametro.Vector2;
import brametro.fragments.CurveFragment;
import brametro.fragments.Fragment;
import brametro.fragments.LineSegment;
import brametro.gates.Bubble;
import brametro.gates.Gate;
import brametro.gates.MultiWire;
import brametro.gates.NNotGate;
import brametro.gates.NXOrGate;
import brametro.gates.NotGate;
import brametro.gates.Wire;
import brametro.gates.WireSplitter;
import brametro.recognition.GateDescriptor;

/**
 * Writes and reads a circuit as .cbxml: the XML that the gates, bubbles and
 * fragments write of themselves, under one "circuit" element.
 */
public class CircuitSaver
{
    public static final String LABEL_CIRCUIT = "circuit";
    public static final String LABEL_ORPHAN = "sketch";
    public static final String LABEL_BUBBLE = "bubble";

    /**
     * The document is built in full before the file is opened, so a failing ToXML leaves f
     * untouched. Opening a directory makes FileOutputStream throw, and try-with-resources closes
     * the stream even if transform fails.
     */
    public static void SaveCircuit(File f, CircuitData cd) throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement(LABEL_CIRCUIT);
        doc.appendChild(root);

        for(Gate g : cd.Gates)
            root.appendChild(g.ToXML(doc));
        for(Bubble b : cd.Bubbles)
            root.appendChild(b.ToXML(doc));
        // Orphan sketches can't write themselves
        for(SketchEvent e : cd.Orphans)
        {
            Element item = doc.createElement(LABEL_ORPHAN);
            for(Fragment frag : e.GetFragments())
                item.appendChild(frag.ToXML(doc));
            root.appendChild(item);
        }

        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        try(OutputStream out = new FileOutputStream(f))
        {
            t.transform(new DOMSource(doc), new StreamResult(out));
        }
    }

    /** Connections are not read back: the panel rebuilds wires from their strokes */
    public static CircuitData LoadCircuit(File f) throws Exception
    {
        // circuit files carry no DOCTYPE: refusing one keeps external entities out
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = dbf.newDocumentBuilder().parse(f).getDocumentElement();
        // Text that is not XML already fails in parse; a well-formed file with another root, such
        // as an svg document, is refused here before anything is built.
        if(!root.getTagName().equals(LABEL_CIRCUIT))
            throw new IOException("Not a circuit: " + f);

        // All three lists start empty, so a circuit element with no children loads as three empty
        // lists rather than nulls.
        CircuitData cd = new CircuitData();
        cd.Gates = new ArrayList<Gate>();
        cd.Bubbles = new ArrayList<Bubble>();
        cd.Orphans = new ArrayList<SketchEvent>();

        // Any tag other than bubble or sketch is taken as a gate, so an unknown tag throws in
        // LoadGate and aborts the whole load.
        for(Element e : Children(root))
        {
            if(e.getTagName().equals(LABEL_BUBBLE))
                cd.Bubbles.add(new Bubble(LoadFragments(e), ReadPoint(Child(e, "center"))));
            else if(e.getTagName().equals(LABEL_ORPHAN))
                cd.Orphans.add(new SketchEvent(LoadFragments(e)));
            else
                cd.Gates.add(LoadGate(e));
        }
        return cd;
    }

    private static Gate LoadGate(Element e) throws IOException
    {
        String tag = e.getTagName();
        // A multi-wire needs lines, bubbles and added-fragment children. The added fragments go to
        // the input side only after the constructor has built the wire from its lines and bubbles.
        if(tag.equals(MultiWire.LABEL_MULTIWIREGATE))
        {
            List<SketchEvent> lines = new ArrayList<SketchEvent>();
            for(Element l : Children(Child(e, MultiWire.LABEL_MW_LINES)))
                lines.add(new SketchEvent(LoadFragments(l)));
            List<Bubble> bubbles = new ArrayList<Bubble>();
            for(Element b : Children(Child(e, MultiWire.LABEL_MW_BUBBLES)))
                bubbles.add(LoadBubble(LoadFragments(b)));

            MultiWire mw = new MultiWire(lines, bubbles);
            for(Fragment f : LoadFragments(Child(e, MultiWire.LABEL_MW_ADDEDFRAGS)))
                mw.AppendFragmentToInputSide(f);
            return mw;
        }

        // Wires and wire splitters return before descriptor data is read, so they need only
        // fragment data.
        ArrayList<Fragment> frags = LoadFragments(Child(e, Gate.LABEL_FRAGMENTDATA));
        if(tag.equals(Wire.LABEL_WIREGATE))
            return new Wire(frags);
        if(tag.equals(WireSplitter.LABEL_WIRESPLITTERGATE))
            return new WireSplitter(LoadBubble(frags));

        ArrayList<GateDescriptor> descs = new ArrayList<GateDescriptor>();
        for(Element d : Children(Child(e, Gate.LABEL_DESCDATA)))
        {
            // Only label and error are stored, so loaded descriptors have null distances and input
            // indexes. A missing or non-numeric error attribute makes parseDouble throw.
            GateDescriptor gd = new GateDescriptor(d.getAttribute(Gate.LABEL_DESC_LABEL), null, null);
            gd.setError(Double.parseDouble(d.getAttribute(Gate.LABEL_DESC_ERROR)));
            descs.add(gd);
        }

        // The inner NOT's bubble is not read from the file but rebuilt with no fragments at a
        // default Vector2.
        if(tag.equals(NNotGate.LABEL_NNOTGATE))
            return new NNotGate(new NotGate(frags, 0.0d, descs, null), new Bubble(new ArrayList<Fragment>(), new Vector2()));
        // NXOrGate's label maps straight to XNOR; for any other tag, a null from Classify means
        // the tag is no known gate.
        Gate.GType type = tag.equals(NXOrGate.LABEL_NXORGATE) ? Gate.GType.XNOR : Gate.GType.Classify(tag);
        if(type == null)
            throw new IOException("Unknown circuit element: " + tag);
        return Gate.CreateGate(type, frags, descs);
    }

    /** A bubble stored without its centre is centred on its first point, as the Recognizer does */
    private static Bubble LoadBubble(ArrayList<Fragment> frags)
    {
        // Needs a first fragment with at least one point, or get throws.
        return new Bubble(frags, frags.get(0).GetRawPoints().get(0));
    }

    /** Reads the lfrag, cfrag and fragment elements under parent */
    private static ArrayList<Fragment> LoadFragments(Element parent)
    {
        // Elements of any other tag are skipped without error; each kept one takes its points from
        // all its element children, in order.
        ArrayList<Fragment> frags = new ArrayList<Fragment>();
        for(Element e : Children(parent))
        {
            ArrayList<Vector2> points = new ArrayList<Vector2>();
            for(Element p : Children(e))
                points.add(ReadPoint(p));

            if(e.getTagName().equals("lfrag"))
                frags.add(new LineSegment(points));
            else if(e.getTagName().equals("cfrag"))
                frags.add(new CurveFragment(points));
            else if(e.getTagName().equals(Fragment.LABEL_FRAGMENT))
                frags.add(new Fragment(points));
        }
        return frags;
    }

    private static Vector2 ReadPoint(Element e)
    {
        return new Vector2(Float.parseFloat(e.getAttribute("x")), Float.parseFloat(e.getAttribute("y")));
    }

    private static Element Child(Element parent, String tag) throws IOException
    {
        // Only direct children are searched, and the first match wins.
        for(Element e : Children(parent))
            if(e.getTagName().equals(tag))
                return e;
        throw new IOException("Missing <" + tag + "> in <" + parent.getTagName() + ">");
    }

    private static List<Element> Children(Element parent)
    {
        List<Element> list = new ArrayList<Element>();
        // getChildNodes also returns text nodes, such as the whitespace from SaveCircuit's
        // indenting. Keeping element nodes alone lets callers cast and match tags without meeting
        // them.
        NodeList nodes = parent.getChildNodes();
        for(int i = 0; i < nodes.getLength(); i++)
            if(nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                list.add((Element)nodes.item(i));
        return list;
    }
}
