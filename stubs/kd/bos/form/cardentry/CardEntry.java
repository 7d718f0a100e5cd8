// Stand-in for the host platform: a card entry (an entry shown as cards).
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
}
