// Stand-in for the host platform: an open form, list or report; it raises the plug-ins' events and prints what they cause.
package runner;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormView implements IFormView {
    private static int pageSeq;
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.container.",
            "kd.bos.form.cardentry.", "kd.bos.form.chart.", "kd.bos.ext.form.control.", "kd.bos.list.", "kd.bos.report."};

    final Meta meta;
    final FormShowParameter param;
    final FormView parent;
    final boolean list;
    private final String pageId;
    private final FormModel model;
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final PageCache pageCache = new PageCache();
    private Object returnData;
    final List<QFilter> listFilters = new ArrayList<>();
    List<DynamicObject> listRows = new ArrayList<>();

    public FormView(Meta meta, FormShowParameter param, FormView parent, boolean list) {
        this.meta = meta;
        this.param = param;
        this.parent = parent;
        this.list = list;
        this.pageId = param.getPageId() != null ? param.getPageId() : meta.id + "-" + (++pageSeq);
        this.model = new FormModel(this, meta);
        for (String cls : list && !meta.listPlugins.isEmpty() ? meta.listPlugins : meta.plugins) {
            try {
                IFormPlugin p = (IFormPlugin) Class.forName(cls).getDeclaredConstructor().newInstance();
                p.setView(this);
                plugins.add(p);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + cls + " of " + meta.id, e);
            }
        }
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    public Meta getMeta() {
        return meta;
    }

    /** Runs a plug-in call as the host does: a business error is shown to the user, any other error is reported. */
    public boolean guard(Runnable r) {
        try {
            r.run();
            return true;
        } catch (KDException e) {
            Host.effect("error: " + e.getMessage());
        } catch (RuntimeException e) {
            Host.effect("exception: " + describe(e));
        }
        return false;
    }

    static String describe(Throwable e) {
        while ((e instanceof InvocationTargetException || e instanceof IllegalStateException && e.getCause() != null) && e.getCause() != null) {
            e = e.getCause();
        }
        StringBuilder sb = new StringBuilder(e.getClass().getSimpleName() + ": " + e.getMessage());
        for (StackTraceElement el : e.getStackTrace()) {
            if (el.getClassName().startsWith("kd.taxc.tctsa")) {
                sb.append(" at ").append(el.getClassName().substring(el.getClassName().lastIndexOf('.') + 1)).append(':').append(el.getLineNumber());
                break;
            }
        }
        if (System.getenv("TCTSA_LOG") != null) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- IFormView

    public FormModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        String k = key.toLowerCase();
        Control c = controls.get(k);
        if (c == null) {
            c = newControl(k);
            c.setKey(key);
            c.setView(this);
            controls.put(k, c);
        }
        return (T) c;
    }

    private Control newControl(String key) {
        String type = meta.controls.get(key);
        if (type == null) {
            Meta.Field f = meta.anyField(key);
            if (meta.findEntry(key) != null) {
                type = "EntryGrid";
            } else if (f != null) {
                type = "basedata".equals(f.type) ? "BasedataEdit" : "mulbasedata".equals(f.type) ? "MulBasedataEdit"
                        : "combo".equals(f.type) ? "ComboEdit" : "FieldEdit";
            } else if ("billlistap".equals(key)) {
                type = "BillList";
            } else if ("reportlistap".equals(key)) {
                type = "ReportList";
            } else {
                type = "Control";
            }
        }
        List<String> names = new ArrayList<>();
        if (type.contains(".")) {
            names.add(type);
        } else {
            for (String p : CONTROL_PACKAGES) {
                names.add(p + type);
            }
        }
        for (String n : names) {
            try {
                return (Control) Class.forName(n).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException ignored) {
                // look in the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("unknown control type " + type + " for " + key);
    }

    public FormShowParameter getFormShowParameter() {
        return param;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public String getPageId() {
        return pageId;
    }

    public String getEntityId() {
        return meta.id;
    }

    public IFormView getParentView() {
        return parent;
    }

    public void showForm(FormShowParameter p) {
        Host.effect("showForm " + p.getFormId() + (p instanceof ListShowParameter ? " (list)" : "")
                + (p.getCaption() == null ? "" : " caption=" + p.getCaption())
                + " type=" + p.getOpenStyle().getShowType() + (p instanceof BillShowParameter ? " pk=" + ((BillShowParameter) p).getPkId()
                + " billStatus=" + ((BillShowParameter) p).getBillStatus() : p.getStatus() == null ? "" : " status=" + p.getStatus())
                + " params=" + Host.json(p.getCustomParams()));
        if (Meta.has(p.getFormId()) && !(p instanceof ListShowParameter)) {
            HostRunner.open(Meta.get(p.getFormId()), p, this, false, p instanceof BillShowParameter ? ((BillShowParameter) p).getPkId() : null);
        } else {
            Host.pendingOpener = this;
            Host.pendingParam = p;
        }
    }

    public void close() {
        Host.effect("close " + meta.id);
        if (Host.current == this) {
            Host.current = parent;
        }
        if (parent != null) {
            parent.closed(param, returnData);
        }
    }

    void closed(FormShowParameter p, Object data) {
        if (p.getCloseCallBack() == null) {
            return;
        }
        ClosedCallBackEvent evt = new ClosedCallBackEvent(this, p.getCloseCallBack().getActionId(), data);
        Object target = p.getCloseCallBack().getPlugin();
        for (IFormPlugin plugin : plugins) {
            if (target == null || target == plugin || target instanceof String && plugin.getClass().getName().equals(target)) {
                guard(() -> plugin.closedCallBack(evt));
            }
        }
    }

    public void returnDataToParent(Object data) {
        Host.effect("returnData " + Host.json(data));
        returnData = data;
    }

    public void setReturnData(Object data) {
        returnData = data;
        Host.effect("returnData " + Host.json(data));
    }

    /**
     * The body is empty here, so this stub pushes nothing; on the platform this call sends the
     * given view's pending changes to the client.
     */
    public void sendFormAction(IFormView view) {
    }

    public void setVisible(Boolean visible, String... keys) {
        Host.effect("visible " + String.join(",", keys) + " = " + visible);
    }

    public void setEnable(Boolean enable, int row, String... keys) {
        Host.effect("enable " + String.join(",", keys) + "[" + row + "] = " + enable);
    }

    public void showMessage(String msg) {
        Host.effect("message: " + msg);
    }

    public void showErrorNotification(String msg) {
        Host.effect("notification error: " + msg);
    }

    public void showTipNotification(String msg) {
        Host.effect("notification tip: " + msg);
    }

    public void showSuccessNotification(String msg) {
        Host.effect("notification success: " + msg);
    }

    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        Host.effect("confirm: " + msg);
        Host.confirmView = this;
        Host.confirmListener = listener;
    }

    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(msg + (detail == null ? "" : " | " + detail), options, listener);
    }

    public void showOperationResult(OperationResult result) {
        Host.effect("operationResult: " + result);
    }

    public void updateView() {
        Host.effect("updateView");
    }

    public void updateView(String key) {
        Host.effect("updateView " + key);
    }

    public void updateControlMetadata(String key, Map<String, Object> config) {
        Host.effect("control " + key + " metadata " + Host.json(config));
    }

    // ---------------------------------------------------------------- operations

    public OperationResult operate(String key) {
        String type = meta.operations.getOrDefault(key.toLowerCase(), key.toLowerCase());
        FormOperate source = "save".equals(type) ? new Save() : type.startsWith("donothing") ? new Donothing() : new FormOperate();
        source.setOperateKey(key);
        source.setEntityId(meta.id);
        source.setView(this);
        BillList billList = list ? getControl("billlistap") : null;
        BeforeDoOperationEventArgs before = billList == null ? new BeforeDoOperationEventArgs(source)
                : new BeforeDoOperationEventArgs(source, billList.getSelectedRows());
        for (IFormPlugin p : plugins) {
            if (!guard(() -> p.beforeDoOperation(before))) {
                before.setCancel(true);
            }
            if (before.isCancel()) {
                Host.effect("operation " + key + " cancelled");
                OperationResult r = new OperationResult();
                r.setSuccess(false);
                return r;
            }
        }
        OperationResult result = new OperationResult();
        if (!guard(() -> perform(type, result, billList))) {
            result.setSuccess(false);
        }
        Host.effect("operation " + key + " " + (result.isSuccess() ? "done" : "failed"));
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(source, key, result);
        for (IFormPlugin p : plugins) {
            guard(() -> p.afterDoOperation(after));
        }
        return result;
    }

    private void perform(String type, OperationResult result, BillList billList) {
        String status = "submit".equals(type) ? "B" : "audit".equals(type) ? "C" : "unaudit".equals(type) ? "A" : null;
        if (billList != null) {
            if ("delete".equals(type)) {
                Store.get().delete(meta.id, new QFilter[]{new QFilter("id", "in", billList.getSelectedRows().getPrimaryKeyValues())});
            } else if (status != null) {
                for (Object pk : billList.getSelectedRows().getPrimaryKeyValues()) {
                    DynamicObject d = Store.get().materialize(meta, Store.get().row(meta.id, pk), 1);
                    d.set("billstatus", status);
                    Store.get().save(d);
                    result.getSuccessPkIds().add(pk);
                }
            } else if ("refresh".equals(type)) {
                refreshList();
            } else if ("new".equals(type)) {
                BillShowParameter bp = new BillShowParameter();
                bp.setFormId(meta.id);
                bp.getOpenStyle().setShowType(kd.bos.form.ShowType.Modal);
                bp.setCloseCallBack(new kd.bos.form.CloseCallBack((String) null, "ADDNEW"));
                showForm(bp);
            } else if ("import".equals(type)) {
                FormShowParameter ip = new FormShowParameter();
                ip.setFormId("bos_importentity");
                ip.getOpenStyle().setShowType(kd.bos.form.ShowType.Modal);
                ip.setCloseCallBack(new kd.bos.form.CloseCallBack((String) null, "import"));
                showForm(ip);
            }
            return;
        }
        if ("save".equals(type) || status != null) {
            if (status != null) {
                model.getDataEntity().set("billstatus", status);
            }
            result.getSuccessPkIds().add(Store.get().save(model.getDataEntity()));
        } else if ("delete".equals(type)) {
            Store.get().delete(meta.id, new QFilter[]{new QFilter("id", "=", model.getDataEntity().getPkValue())});
        } else if ("newentry".equals(type)) {
            model.createNewEntryRow(meta.entries.values().iterator().next().id);
        } else if ("deleteentry".equals(type)) {
            String entry = meta.entries.values().iterator().next().id;
            int[] rows = new int[]{model.getEntryCurrentRowIndex(entry)};
            kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs e = new kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs(
                    new kd.bos.entity.datamodel.IDataEntityProperty(entry), rows);
            for (IFormPlugin p : plugins) {
                guard(() -> p.beforeDeleteRow(e));
            }
            if (e.isCancel()) {
                result.setSuccess(false);
            } else {
                model.deleteEntryRows(entry, rows);
            }
        }
    }

    // ---------------------------------------------------------------- lists

    public void refreshList() {
        SetFilterEvent e = new SetFilterEvent(null);
        for (IFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                guard(() -> ((AbstractListPlugin) p).setFilter(e));
            }
        }
        List<QFilter> filters = new ArrayList<>(listFilters);
        filters.addAll(e.getQFilters());
        if (param instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) param).getListFilterParameter().getQFilters());
        }
        listRows = Store.get().load(meta.id, filters.toArray(new QFilter[0]));
        if (e.getOrderBy() != null) {
            Store.sort(listRows, e.getOrderBy());
        }
        Map<String, String> columns = new LinkedHashMap<>(meta.listColumns);
        if (columns.isEmpty()) {
            columns.put("id", "text");
        }
        Host.effect("list " + meta.id + " " + listRows.size() + " rows: " + String.join(",", columns.keySet()));
        for (DynamicObject row : listRows) {
            StringBuilder sb = new StringBuilder("  row " + row.getPkValue() + ":");
            for (Map.Entry<String, String> c : columns.entrySet()) {
                ColumnDesc desc = "dynamictext".equals(c.getValue()) ? new DynamicTextColumnDesc(c.getKey()) : new ColumnDesc(c.getKey());
                Object raw = "dynamictext".equals(c.getValue()) ? null : row.get(c.getKey());
                PackageDataEvent pe = new PackageDataEvent(desc, row, "date".equals(c.getValue()) ? new Object[]{raw} : raw);
                for (IFormPlugin p : plugins) {
                    if (p instanceof AbstractListPlugin) {
                        guard(() -> ((AbstractListPlugin) p).packageData(pe));
                    }
                }
                Object shown = pe.getFormatValue() instanceof Object[] ? ((Object[]) pe.getFormatValue())[0] : pe.getFormatValue();
                sb.append(' ').append(c.getKey()).append('=').append(Values.show(shown));
            }
            Host.effect(sb.toString());
        }
    }

    ListSelectedRow selectedRow(Object pk) {
        for (int i = 0; i < listRows.size(); i++) {
            if (Values.eq(listRows.get(i).getPkValue(), pk)) {
                ListSelectedRow r = new ListSelectedRow(listRows.get(i).getPkValue());
                r.setRowKey(i);
                r.setBillNo(listRows.get(i).containsProperty("billno") ? listRows.get(i).getString("billno") : null);
                return r;
            }
        }
        throw new IllegalArgumentException("row " + pk + " is not in the list");
    }

    static class PageCache implements IPageCache {
        private final Map<String, String> values = new LinkedHashMap<>();

        public String get(String key) {
            return values.get(key);
        }

        public void put(String key, String value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }
    }
}
