/*
 * Builds XML through an XmlPull serializer: document points it at a string writer, runs the block
 * between startDocument and endDocument, and returns the text, while the element helpers wrap
 * blocks in tags with no namespace.
 */
package asia.keepdata.httplibrary.extensions

import java.io.StringWriter
import org.xmlpull.v1.XmlSerializer

fun XmlSerializer.document(docName: String = "UTF-8", xmlStringWriter: StringWriter = StringWriter(), init: XmlSerializer.() -> Unit): String {
    // Clearing a reused writer makes the result hold only this document.
    xmlStringWriter.buffer.setLength(0)
    this.setOutput(xmlStringWriter)
    this.startDocument(docName, true)

    init()

    this.endDocument()
    return xmlStringWriter.toString()
}

fun XmlSerializer.element(name: String, init: XmlSerializer.() -> Unit) {
    this.startTag("", name)
    init()
    this.endTag("", name)
}

fun XmlSerializer.element(name: String, content: String, init: XmlSerializer.() -> Unit) {
    this.startTag("", name)
    // The block runs before the text, so any attributes it adds land on the still-open tag, where
    // the serializer accepts them.
    init()
    this.text(content)
    this.endTag("", name)
}

fun XmlSerializer.elementText(name: String, content: String) {
    this.element(name) { text(content) }
}

fun XmlSerializer.elementCdata(name: String, content: String) {
    this.element(name) { cdsect(content) }
}

fun XmlSerializer.attribute(name: String, value: String): XmlSerializer {
    return this.attribute("", name, value)
}
