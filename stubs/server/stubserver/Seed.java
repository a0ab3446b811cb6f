// Stands in for what a company's storage holds before the app is first used: at start, every
// account without a folder yet and every shared folder not yet on disk gets a little sample content
// (folders, a text file, a PDF made with PDFBox, a JPEG made with ImageIO, a memo binder, a chat
// room, a calendar event and phone book entries), so a fresh server has something to browse.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import stubserver.Accounts.Account;
import stubserver.FileStore.Item;

final class Seed {
    private Seed() {
    }

    static void run(StubServer s) throws IOException {
        FileStore f = s.files;
        LocalDate today = LocalDate.now();
        String day = String.format("%04d/%02d/%02d", today.getYear(), today.getMonthValue(), today.getDayOfMonth());
        String month = day.substring(0, 7);
        for (Account a : s.accounts.users) {
            for (String share : a.shares.keySet()) {
                Item root = f.item(a, "share", share);
                if (root.exists()) continue;
                Files.createDirectories(root.file);
                f.put(a, f.item(a, "share", share + "/Projects/plan.txt"),
                        ("Plan of the " + share + " folder, written by " + a.userName + ".\n").getBytes(StandardCharsets.UTF_8),
                        a.userId, a.userName);
                f.put(a, f.item(a, "share", share + "/report.pdf"), pdf("Report of " + share, 2), a.userId, a.userName);
                // A chat room is a folder with a .CHAT. folder; its messages are files named
                // <36-character delimiter><text>.
                f.put(a, f.item(a, "share", share + "/General/.CHAT./" + month + "/" + UUID.randomUUID() + "Welcome_to_" + share),
                        ("Welcome to " + share).getBytes(StandardCharsets.UTF_8), a.userId, a.userName);
            }
            if (Files.exists(f.userRoot(a))) continue;
            Files.createDirectories(f.userRoot(a));
            for (String dir : new String[]{".Trash.", ".Favorite.", "Memo", "Recorder"}) {
                Files.createDirectories(f.item(a, "my", dir).file);
            }
            f.put(a, f.item(a, "my", "Documents/readme.txt"),
                    ("Welcome, " + a.userName + ". This is your own folder.\n").getBytes(StandardCharsets.UTF_8), a.userId, a.userName);
            f.put(a, f.item(a, "my", "Documents/sample.pdf"), pdf("Sample document", 3), a.userId, a.userName);
            f.put(a, f.item(a, "my", "Photos/" + day + "/photo.jpg"), jpeg(), a.userId, a.userName);
            // Binder memos are files named <35-character prefix><text>.
            String prefix = ("mem" + day.replace("/", "") + "000000" + FileStore.newId() + FileStore.newId()).substring(0, 35);
            f.put(a, f.item(a, "my", ".MEMO./Work/" + month + "/" + prefix + "Weekly_meeting_notes"),
                    "Weekly meeting notes".getBytes(StandardCharsets.UTF_8), a.userId, a.userName);

            Map<String, String> ev = new LinkedHashMap<>();
            String[] v = {"startyear", "" + today.getYear(), "startmonth", String.format("%02d", today.getMonthValue()),
                "startday", String.format("%02d", today.getDayOfMonth()), "endyear", "" + today.getYear(),
                "endmonth", String.format("%02d", today.getMonthValue()), "endday", String.format("%02d", today.getDayOfMonth()),
                "beginHour", "10", "beginMin", "00", "endHour", "11", "endMin", "00", "isAllday", "0",
                "eventDetail", "Team meeting", "position", "Room 1", "shareRange", "0", "editpermission", "0"};
            for (int i = 0; i < v.length; i += 2) ev.put(v[i], v[i + 1]);
            s.records.seedEvent(a, ev);

            Map<String, String> group = new LinkedHashMap<>();
            group.put("groupName", "Customers");
            group.put("groupDetail", "Customer contacts");
            group.put("noDelete", "0");
            group.put("shareRange", "0");
            group.put("editpermission", "0");
            s.records.seedContact(a, true, group);
            Map<String, String> contact = new LinkedHashMap<>();
            contact.put("name_sei", "Tanaka");
            contact.put("name_mei", "Ichiro");
            contact.put("phonenumber1", "0312345678");
            contact.put("mailaddres1", "tanaka@example.com");
            contact.put("company", "Example Trading");
            contact.put("shareRange", "0");
            contact.put("editpermission", "0");
            s.records.seedContact(a, false, contact);
        }
    }

    /** A small PDF with a title and a numbered box on each page. */
    static byte[] pdf(String title, int pages) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
            for (int i = 1; i <= pages; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.setNonStrokingColor(new Color(0x1e, 0x6f, 0xc8));
                    cs.addRect(60, 600, 475, 160);
                    cs.fill();
                    cs.beginText();
                    cs.setNonStrokingColor(Color.WHITE);
                    cs.setFont(font, 28);
                    cs.newLineAtOffset(80, 670);
                    cs.showText(title + " - page " + i);
                    cs.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** A small JPEG picture: coloured blocks. */
    static byte[] jpeg() throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x87, 0xce, 0xeb));
        g.fillRect(0, 0, 320, 160);
        g.setColor(new Color(0x2e, 0x8b, 0x57));
        g.fillRect(0, 160, 320, 80);
        g.setColor(new Color(0xff, 0xd7, 0x00));
        g.fillOval(230, 30, 60, 60);
        g.dispose();
        return FileStore.jpeg(img);
    }
}
