// Stand-in for the host platform: the host runner. It reads a script, plays the host (opens forms, lists and
// reports, raises the user's events, calls services) and prints every effect, one line each.
package runner;

import com.fasterxml.jackson.databind.ObjectMapper;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HostRunner {
    private static File baseDir = new File(".");

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: HostRunner script.txt");
            System.exit(2);
        }
        File script = new File(args[0]);
        Host.echo = true;
        run(new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8), script.getAbsoluteFile().getParentFile());
    }

    /** Runs a script whose file names are relative to the working directory; returns all it printed. */
    public static String runScript(String script) {
        return run(script, new File("."));
    }

    public static synchronized String run(String script, File dir) {
        Store.reset();
        RequestContext.get().setUserId(1L);
        RequestContext.get().setOrgId(1L);
        Host.out = new StringBuilder();
        Host.current = null;
        Host.confirmListener = null;
        Host.pendingOpener = null;
        baseDir = dir;
        for (String raw : script.split("\n")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            Host.effect("> " + line);
            try {
                command(line);
            } catch (Throwable e) {
                Host.effect("exception: " + FormView.describe(e));
            }
        }
        return Host.out.toString();
    }

    private static FormView view() {
        if (Host.current == null) {
            throw new IllegalStateException("no open form");
        }
        return Host.current;
    }

    private static void command(String line) throws Throwable {
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1].trim() : "";
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (w[0]) {
            case "load":
                Store.get().load(file(rest));
                break;
            case "user":
                RequestContext.get().setUserId(Long.parseLong(a[0]));
                if (a.length > 1) {
                    RequestContext.get().setOrgId(Long.parseLong(a[1]));
                }
                break;
            case "open":
                openCommand(a, false);
                break;
            case "list":
                openCommand(a, true);
                break;
            case "close":
                view().close();
                break;
            case "set":
                setCommand(a);
                break;
            case "click":
                click(a[0], Arrays.copyOfRange(a, 1, a.length));
                break;
            case "cache":
                view().getPageCache().put(a[0], rest.split("\\s+", 2)[1]);
                break;
            case "item":
                item(a[0]);
                break;
            case "f7":
                f7(a[0], a.length > 1 ? Integer.parseInt(a[1]) : -1);
                break;
            case "op":
                view().operate(a[0]);
                break;
            case "confirm":
                confirm(a[0]);
                break;
            case "return":
                returnCommand(rest);
                break;
            case "cell":
                cell(a[0], a[1], Integer.parseInt(a[2]));
                break;
            case "rows":
                rows(a[0], a.length > 1 ? a[1] : "");
                break;
            case "filter":
                filter(a[0], a[1], a[2], a.length > 3 ? a[3] : null);
                break;
            case "tab":
                tab(a[0], a[1]);
                break;
            case "custom":
                custom(a[0], a[1], a.length > 2 ? rest.split("\\s+", 3)[2] : null);
                break;
            case "select":
                select(a);
                break;
            case "link":
                link(a[0], a[1]);
                break;
            case "search":
                search(a[0], a.length > 1 ? a[1] : "");
                break;
            case "f7filter":
                f7filter(a[0]);
                break;
            case "query":
                query();
                break;
            case "call":
                call(line.substring(5).trim());
                break;
            case "dump":
                dump(a[0], a.length > 1 ? a[1] : null);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    private static File file(String name) {
        File f = new File(name);
        return f.isAbsolute() || f.exists() ? f : new File(baseDir, name);
    }

    // ---------------------------------------------------------------- forms

    private static void openCommand(String[] a, boolean list) {
        FormShowParameter p = list ? new ListShowParameter() : new FormShowParameter();
        p.setFormId(a[0]);
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Object pk = null;
        for (int i = 1; i < a.length; i++) {
            String[] kv = a[i].split("=", 2);
            if ("pk".equals(kv[0])) {
                pk = parse(kv[1]);
            } else {
                p.setCustomParam(kv[0], parse(kv[1]));
            }
        }
        if (!Meta.has(a[0])) {
            throw new IllegalArgumentException("no definition for " + a[0]);
        }
        open(Meta.get(a[0]), p, Host.current, list, pk);
    }

    static void open(Meta meta, FormShowParameter p, FormView parent, boolean list, Object pk) {
        Host.effect((list ? "open list " : "open ") + meta.id);
        FormView v = new FormView(meta, p, parent, list);
        Host.current = v;
        EventObject e = new EventObject(v);
        for (IFormPlugin plugin : v.getPlugins()) {
            v.guard(plugin::initialize);
        }
        for (IFormPlugin plugin : v.getPlugins()) {
            v.guard(() -> plugin.registerListener(e));
        }
        if (list) {
            initFilterContainer(v, meta);
        }
        if (pk != null) {
            v.getModel().load(pk);
            for (IFormPlugin plugin : v.getPlugins()) {
                v.guard(() -> plugin.afterLoadData(e));
            }
        } else {
            v.getModel().beginInit();
            for (Meta entry : meta.entries.values()) {
                for (int i = 0; i < entry.defaultRows; i++) {
                    v.getModel().createNewEntryRow(entry.id);
                }
            }
            for (IFormPlugin plugin : v.getPlugins()) {
                v.guard(() -> plugin.afterCreateNewData(e));
            }
            v.getModel().endInit();
        }
        for (IFormPlugin plugin : v.getPlugins()) {
            v.guard(() -> plugin.beforeBindData(e));
        }
        for (IFormPlugin plugin : v.getPlugins()) {
            v.guard(() -> plugin.afterBindData(e));
        }
        if (list) {
            v.refreshList();
        }
    }

    /** The list's filter container is built: filterContainerInit, then filterColumnSetFilter per common filter column. */
    private static void initFilterContainer(FormView v, Meta meta) {
        FilterContainerInitArgs args = new FilterContainerInitArgs();
        for (String f : meta.filterColumns) {
            args.addFilterColumn(new kd.bos.filter.CommonFilterColumn(f));
        }
        for (IFormPlugin plugin : v.getPlugins()) {
            if (plugin instanceof AbstractListPlugin) {
                v.guard(() -> ((AbstractListPlugin) plugin).filterContainerInit(args));
            }
        }
        for (FilterColumn c : args.getCommonFilterColumns()) {
            SetFilterEvent fe = new SetFilterEvent(c.getFieldName());
            for (IFormPlugin plugin : v.getPlugins()) {
                if (plugin instanceof AbstractListPlugin) {
                    v.guard(() -> ((AbstractListPlugin) plugin).filterColumnSetFilter(fe));
                }
            }
            Host.effect("filter column " + c.getFieldName() + (c.getCaption() == null ? "" : " caption=" + c.getCaption())
                    + (c.getDefaultValues() == null ? "" : " default=" + Host.json(c.getDefaultValues()))
                    + (fe.getCustomQFilters().isEmpty() ? "" : " filter=" + fe.getCustomQFilters()));
        }
    }

    private static Object parse(String s) {
        if ("null".equals(s)) {
            return null;
        }
        if (s.matches("-?\\d{1,18}")) {
            return Long.valueOf(s);
        }
        if (s.length() > 1 && s.startsWith("'") && s.endsWith("'")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static void setCommand(String[] a) {
        FormView v = view();
        Meta.Field f = v.meta.anyField(a[0]);
        String raw = a.length > 1 ? a[1] : "";
        Object value = raw;
        if ("null".equals(raw)) {
            value = null;
        } else if (f != null && "mulbasedata".equals(f.type)) {
            List<Object> ids = new ArrayList<>();
            for (String s : raw.split(",")) {
                if (!s.isEmpty()) {
                    ids.add(parse(s));
                }
            }
            value = ids.toArray();
        } else if (f != null && "basedata".equals(f.type)) {
            value = parse(raw);
        }
        int row = a.length > 2 ? Integer.parseInt(a[2]) : -1;
        if (row >= 0) {
            String entry = v.meta.entryOf(a[0]);
            if (entry != null) {
                v.getModel().setEntryCurrentRowIndex(entry, row);
            }
        }
        Object val = value;
        v.guard(() -> v.getModel().setValue(a[0], val, row));
    }

    private static void click(String key, String[] args) {
        FormView v = view();
        Control c = v.getControl(key);
        EventObject e = args.length > 0 ? new kd.bos.form.control.events.ChartClickEvent(c, args[0], args.length > 1 ? args[1] : null) : new EventObject(c);
        boolean any = false;
        for (Object l : new ArrayList<>(c.getListeners())) {
            if (c instanceof kd.bos.ext.form.control.Listbox && l instanceof kd.bos.form.control.events.ListboxClickListener) {
                any = true;
                v.guard(() -> ((kd.bos.form.control.events.ListboxClickListener) l).listboxClick(new kd.bos.form.control.events.ListboxEvent(c, args[0])));
            } else if (l instanceof ClickListener && !(c instanceof kd.bos.form.field.BasedataEdit)) {
                any = true;
                v.guard(() -> ((ClickListener) l).click(e));
            }
        }
        if (!any) {
            Host.effect("click " + key + ": nobody listens");
        }
    }

    private static void item(String key) {
        FormView v = view();
        ItemClickEvent e = null;
        for (Control c : controlsWithItemListeners(v)) {
            e = new ItemClickEvent(c, key, key);
            for (Object l : c.getListeners()) {
                ItemClickEvent evt = e;
                v.guard(() -> ((ItemClickListener) l).itemClick(evt));
            }
        }
        if (e == null) {
            Host.effect("item " + key + ": nobody listens");
        }
    }

    private static List<Control> controlsWithItemListeners(FormView v) {
        List<Control> out = new ArrayList<>();
        for (String key : new String[]{"toolbarap", "tbmain", "toolbar", "advconbaritemap"}) {
            Control c = v.getControl(key);
            if (c.getListeners().stream().anyMatch(l -> l instanceof IFormPlugin)) {
                out.add(c);
            }
        }
        return out;
    }

    private static void f7(String field, int row) {
        FormView v = view();
        Meta.Field f = v.meta.anyField(field);
        String entry = v.meta.entryOf(field);
        if (row >= 0 && entry != null) {
            v.getModel().setEntryCurrentRowIndex(entry, row);
        }
        ListShowParameter p = new ListShowParameter();
        String typed = f == null || f.typeField == null ? "" : Values.str(v.getModel().getValue(f.typeField));
        p.setFormId(!typed.isEmpty() ? typed : f == null || f.entity == null ? field : f.entity);
        p.setBillFormId(p.getFormId());
        p.setLookUp(true);
        p.getOpenStyle().setShowType(ShowType.Modal);
        if (f != null) {
            for (String[] flt : f.filters) {
                p.getListFilterParameter().getQFilters().add(new QFilter(flt[0], flt[1], parse(flt[2])));
            }
        }
        Control c = v.getControl(field);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(c, new IDataEntityProperty(field), p, row < 0 && entry != null ? v.getModel().getEntryCurrentRowIndex(entry) : row);
        for (Object l : new ArrayList<>(c.getListeners())) {
            if (l instanceof BeforeF7SelectListener) {
                v.guard(() -> ((BeforeF7SelectListener) l).beforeF7Select(e));
            }
        }
        if (e.isCancel()) {
            Host.effect("picker " + field + " cancelled");
        } else {
            Host.effect("picker " + field + " filters=" + p.getListFilterParameter().getQFilters());
            v.showForm(p);
        }
    }

    private static void confirm(String answer) {
        FormView v = Host.confirmView;
        if (v == null) {
            throw new IllegalStateException("no confirm is open");
        }
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(v, Host.confirmListener.getCallBackId(), MessageBoxResult.valueOf(answer));
        Host.confirmView = null;
        for (IFormPlugin p : v.getPlugins()) {
            if (Host.confirmListener.getPlugin() == null || Host.confirmListener.getPlugin() == p) {
                v.guard(() -> p.confirmCallBack(e));
            }
        }
    }

    private static void returnCommand(String json) throws Exception {
        FormView opener = Host.pendingOpener;
        FormShowParameter p = Host.pendingParam;
        if (opener == null) {
            throw new IllegalStateException("no shown form to return from");
        }
        Host.pendingOpener = null;
        Object data = json.isEmpty() || "null".equals(json) ? null : longs(new ObjectMapper().readValue(json, Object.class));
        Host.effect("close " + p.getFormId());
        Host.current = opener;
        opener.closed(p, data);
    }

    @SuppressWarnings("unchecked")
    private static Object longs(Object o) {
        if (o instanceof Integer) {
            return ((Integer) o).longValue();
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<Object>) o) {
                l.add(longs(x));
            }
            return l;
        }
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<String, Object>) o).forEach((k, x) -> m.put(k, longs(x)));
            return m;
        }
        return o;
    }

    private static void cell(String entry, String field, int row) {
        FormView v = view();
        EntryGrid g = v.getControl(entry);
        v.getModel().setEntryCurrentRowIndex(entry, row);
        CellClickEvent e = new CellClickEvent(g, field, row);
        for (Object l : new ArrayList<>(new java.util.LinkedHashSet<>(g.getListeners()))) {
            if (l instanceof CellClickListener) {
                v.guard(() -> ((CellClickListener) l).cellClick(e));
            }
        }
    }

    private static void rows(String entry, String spec) {
        FormView v = view();
        EntryGrid g = v.getControl(entry);
        List<Integer> old = new ArrayList<>();
        for (int r : g.getSelectRows()) {
            old.add(r);
        }
        List<Integer> now = new ArrayList<>();
        for (String s : spec.split(",")) {
            if (!s.isEmpty()) {
                now.add(Integer.parseInt(s));
            }
        }
        g.setSelectRows(now.stream().mapToInt(Integer::intValue).toArray());
        if (!now.isEmpty()) {
            v.getModel().setEntryCurrentRowIndex(entry, now.get(0));
        }
        for (Object l : new ArrayList<>(new java.util.LinkedHashSet<>(g.getListeners()))) {
            if (l instanceof SelectRowsEventListener) {
                v.guard(() -> ((SelectRowsEventListener) l).selectRowsChange(new SelectRowsEvent(g, old, now)));
            }
            if (l instanceof RowClickEventListener && !now.isEmpty()) {
                v.guard(() -> ((RowClickEventListener) l).entryRowClick(new RowClickEvent(g, now.get(0))));
            }
        }
    }

    private static void filter(String grid, String field, String op, String value) {
        kd.bos.form.control.FilterGrid g = view().getControl(grid);
        if (g.getFilterColumns().stream().noneMatch(c -> field.equals(c.get("fieldName")))) {
            throw new IllegalArgumentException(grid + " offers no column " + field);
        }
        kd.bos.entity.filter.SimpleFilterRow row = new kd.bos.entity.filter.SimpleFilterRow();
        row.setFieldName(field);
        row.setCompareType(op);
        row.setValue(value);
        g.getFilterGridState().getFilterCondition().getFilterRow().add(row);
        Host.effect("filter row " + grid + ": " + row);
    }

    private static void tab(String tabKey, String page) {
        FormView v = view();
        kd.bos.form.container.Tab t = v.getControl(tabKey);
        t.setCurrentTab(page);
        for (Object l : new ArrayList<>(t.getListeners())) {
            if (l instanceof TabSelectListener) {
                v.guard(() -> ((TabSelectListener) l).tabSelected(new TabSelectEvent(t, page)));
            }
        }
    }

    private static void custom(String key, String event, String args) {
        FormView v = view();
        CustomEventArgs e = new CustomEventArgs(v.getControl(key), key, event, args);
        for (IFormPlugin p : v.getPlugins()) {
            v.guard(() -> p.customEvent(e));
        }
    }

    // ---------------------------------------------------------------- lists and reports

    private static void select(String[] a) {
        FormView v = view();
        BillList list = v.getControl("billlistap");
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        if (a.length > 0) {
            for (String pk : a[0].split(",")) {
                rows.add(v.selectedRow(parse(pk)));
            }
        }
        list.setSelectedRows(rows);
        list.setCurrentSelectedRowInfo(rows.isEmpty() ? null : rows.get(0));
    }

    private static void link(String field, String key) {
        FormView v = view();
        if (v.list) {
            BillList list = v.getControl("billlistap");
            list.setCurrentSelectedRowInfo(v.selectedRow(parse(key)));
            HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(list, field, list.getCurrentSelectedRowInfo().getRowKey()));
            for (IFormPlugin p : v.getPlugins()) {
                if (p instanceof AbstractListPlugin) {
                    v.guard(() -> ((AbstractListPlugin) p).billListHyperLinkClick(args));
                }
            }
            if (!args.isCancel()) {
                FormShowParameter p = new FormShowParameter();
                p.setFormId(v.meta.id);
                p.setCustomParam("pk", list.getCurrentSelectedRowInfo().getPrimaryKeyValue());
                p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // Unlike the platform, which opens the bill's form in a new tab when a list
                // hyperlink click is not cancelled, this stub only prints the showForm line and
                // opens no form, so no plugin events of a new form follow.
                Host.effect("showForm " + v.meta.id + " pk=" + list.getCurrentSelectedRowInfo().getPrimaryKeyValue());
            }
            return;
        }
        ReportList rl = v.getControl("reportlistap");
        HyperLinkClickEvent e = new HyperLinkClickEvent(rl, field, Integer.parseInt(key));
        for (Object l : new ArrayList<>(rl.getListeners())) {
            if (l instanceof HyperLinkClickListener) {
                v.guard(() -> ((HyperLinkClickListener) l).hyperLinkClick(e));
            }
        }
    }

    private static void search(String field, String values) {
        FormView v = view();
        Map<String, List<Object>> common = new LinkedHashMap<>();
        List<Object> vals = new ArrayList<>();
        for (String s : values.split(",")) {
            if (!s.isEmpty()) {
                vals.add(s);
            }
        }
        common.put("FieldName", new ArrayList<>(Arrays.asList(field)));
        common.put("Value", vals);
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(common);
        for (IFormPlugin p : v.getPlugins()) {
            if (p instanceof AbstractListPlugin) {
                v.guard(() -> ((AbstractListPlugin) p).filterContainerAfterSearchClick(args));
            }
        }
        initFilterContainer(v, v.meta);
        v.listFilters.clear();
        if (!vals.isEmpty()) {
            v.listFilters.add(new QFilter(field, "in", vals));
        }
        v.refreshList();
    }

    private static void f7filter(String field) {
        FormView v = view();
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(field);
        for (IFormPlugin p : v.getPlugins()) {
            if (p instanceof AbstractListPlugin) {
                v.guard(() -> ((AbstractListPlugin) p).filterContainerBeforeF7Select(e));
            }
        }
        Host.effect("filter picker " + field + " filters=" + e.getCustomQFilters());
    }

    private static void query() throws Throwable {
        FormView v = view();
        ReportQueryParam param = new ReportQueryParam();
        FilterInfo filter = new FilterInfo();
        DynamicObject data = v.getModel().getDataEntity();
        for (Meta.Field f : v.meta.fields.values()) {
            Object value = data.get(f.name);
            if (value != null && !"".equals(value) && !(value instanceof java.util.Collection && ((java.util.Collection<?>) value).isEmpty())) {
                filter.addFilterItem(f.name, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        param.setFilter(filter);
        for (IFormPlugin p : v.getPlugins()) {
            if (p instanceof AbstractReportFormPlugin && !v.guard(() -> ((AbstractReportFormPlugin) p).beforeQuery(param))) {
                return;
            }
        }
        AbstractReportListDataPlugin dp = (AbstractReportListDataPlugin) Class.forName(v.meta.dataPlugin).getDeclaredConstructor().newInstance();
        dp.setQueryParam(param);
        List<AbstractReportColumn> columns;
        DataSet ds;
        try {
            ds = dp.query(param, null);
            columns = dp.getColumns(new ArrayList<>());
        } catch (kd.bos.exception.KDException e) {
            Host.effect("error: " + e.getMessage());
            return;
        }
        List<String> keys = new ArrayList<>();
        List<String> captions = new ArrayList<>();
        for (AbstractReportColumn c : columns) {
            keys.add(c.getFieldKey());
            captions.add(c.getFieldKey() + (c instanceof ReportColumn && ((ReportColumn) c).getCaption() != null ? "(" + ((ReportColumn) c).getCaption() + ")" : ""));
        }
        if (keys.isEmpty()) {
            keys.addAll(Arrays.asList(ds.getRowMeta().getFieldNames()));
            captions.addAll(keys);
        }
        Host.effect("columns: " + String.join(", ", captions));
        List<DynamicObject> rows = new ArrayList<>();
        int i = 0;
        for (Row r : ds) {
            DynamicObject d = new DynamicObject();
            StringBuilder sb = new StringBuilder("  row " + i++ + ":");
            for (String name : ds.getRowMeta().getFieldNames()) {
                d.put(name, r.get(name));
            }
            for (String k : keys) {
                sb.append(' ').append(k).append('=').append(Values.show(d.get(k)));
            }
            rows.add(d);
            Host.effect(sb.toString());
        }
        ReportList rl = v.getControl("reportlistap");
        rl.getReportModel().setRows(rows);
        for (IFormPlugin p : v.getPlugins()) {
            if (p instanceof AbstractReportFormPlugin) {
                v.guard(() -> ((AbstractReportFormPlugin) p).afterQuery(param));
            }
        }
    }

    // ---------------------------------------------------------------- services and data

    private static void call(String spec) throws Exception {
        String[] a = spec.split("\\s+");
        Class<?> cls = Class.forName(a[0]);
        Object[] args = new Object[a.length - 2];
        for (int i = 2; i < a.length; i++) {
            args[i - 2] = "$view".equals(a[i]) ? view() : a[i].startsWith("@") ? new String(Files.readAllBytes(file(a[i].substring(1)).toPath()), StandardCharsets.UTF_8)
                    : "null".equals(a[i]) ? null : a[i];
        }
        Method target = null;
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(a[1]) && m.getParameterCount() == args.length
                    && java.util.stream.IntStream.range(0, args.length).allMatch(i -> m.getParameterTypes()[i] == String.class
                    || m.getParameterTypes()[i] == Object.class || m.getParameterTypes()[i].isInstance(args[i]))) {
                target = m;
            }
        }
        if (target == null) {
            throw new NoSuchMethodException(a[0] + "." + a[1] + " with " + args.length + " String arguments");
        }
        Object self = null;
        if (!Modifier.isStatic(target.getModifiers())) {
            try {
                self = cls.getMethod("getInstance").invoke(null);
            } catch (NoSuchMethodException e) {
                self = cls.getDeclaredConstructor().newInstance();
            }
        }
        try {
            Object result = target.invoke(self, args);
            if (target.getReturnType() != void.class) {
                Host.effect("result: " + Host.json(result));
            }
        } finally {
            drainPool();
        }
    }

    /** Waits until the application's thread pool has run every task it was given. */
    public static void drainPool() throws Exception {
        Class<?> pool;
        try {
            pool = Class.forName("kd.taxc.tctsa.common.threadpools.ThreadPoolsService");
        } catch (ClassNotFoundException e) {
            return;
        }
        Object service = pool.getMethod("getInstance").invoke(null);
        pool.getMethod("awaitIdle").invoke(service);
    }

    private static void dump(String entity, String fields) {
        List<Map<String, Object>> rows = Store.get().rows(entity);
        Host.effect("dump " + entity + " " + rows.size() + " rows");
        for (Map<String, Object> r : rows) {
            Map<String, Object> shown = new LinkedHashMap<>();
            if (fields == null) {
                shown.putAll(r);
            } else {
                for (String f : fields.split(",")) {
                    shown.put(f, r.get(f.toLowerCase()));
                }
            }
            Host.effect("  " + Values.show(shown));
        }
    }
}
