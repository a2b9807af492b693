/*
 * Stand-in for the host platform's operation engine (outside code, not part of this project). It
 * runs one operation plug-in over the bills of a JSON input, through the lifecycle the platform
 * gives it, against the in-memory store, and prints the outcome as JSON. See README.md for the
 * input format. Start: java kd.bos.entity.operate.OperationRunner <input.json>
 */
package kd.bos.entity.operate;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OperationRunner {

    private static final ObjectMapper MAPPER = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The reference objects of the current input by field and id: the platform loads a referenced row once. */
    private static final Map<String, DynamicObject> REFERENCES = new HashMap<>();

    private static final Map<String, String> STATUS_OF_OP = Map.of("save", "A", "submit", "B", "submiteffect", "C", "audit", "C");

    public static void main(String[] args) throws IOException {
        JsonNode output = run(MAPPER.readTree(new File(args[0])));
        System.out.println(MAPPER.writeValueAsString(output));
    }

    /**
     * Runs the operation the input describes and gives its outcome: messages, feedback data,
     * whether it was cancelled, the bills and the store's rows.
     */
    public static JsonNode run(JsonNode input) {
        HRBaseServiceHelper.clearAll();
        REFERENCES.clear();
        RequestContext.get().setCurrUserId(input.path("userId").asLong());
        input.path("store").fields().forEachRemaining(table -> {
            DynamicObjectType type = MetadataServiceHelper.getDataEntityType(table.getKey());
            List<DynamicObject> rows = new ArrayList<>();
            table.getValue().forEach(row -> rows.add(toObject(type, row)));
            new HRBaseServiceHelper(table.getKey()).save(rows.toArray(new DynamicObject[0]));
        });
        String entity = input.path("entity").asText();
        String opKey = input.path("operationKey").asText();
        DynamicObjectType billType = MetadataServiceHelper.getDataEntityType(entity);
        OperateOption option = OperateOption.create();
        input.path("variables").fields().forEachRemaining(variable -> option.setVariableValue(variable.getKey(), variable.getValue().asText()));
        if (input.has("parentBill")) {
            DynamicObject parentBill = toObject(billType, input.get("parentBill"));
            option.setVariableValue("parentbillmodel", SerializationUtils.serializeToBase64(parentBill));
        }
        List<DynamicObject> bills = new ArrayList<>();
        HRBaseServiceHelper store = new HRBaseServiceHelper(entity);
        input.path("bills").forEach(billNode -> {
            DynamicObject bill = toObject(billType, billNode);
            bill.getDataEntityState().setFromDatabase(bill.getLong("id") != 0 && store.loadSingle(bill.getLong("id")) != null);
            bills.add(bill);
        });

        Map<String, Object> output = new LinkedHashMap<>();
        List<Map<String, Object>> messages = new ArrayList<>();
        Map<String, Object> feedback = new LinkedHashMap<>();
        output.put("cancelled", false);
        try {
            AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) newInstance(input.path("plugin").asText());
            plugIn.prepare(billType, option);
            PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
            plugIn.onPreparePropertys(prepareArgs);
            // The keys are only copied into the output, because the bills come whole from the
            // input and adding a key loads nothing; on the platform these keys decide which fields
            // are loaded for the operation.
            output.put("fieldKeys", prepareArgs.getFieldKeys());

            AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
            plugIn.onAddValidators(validatorArgs);
            input.path("validators").forEach(name -> validatorArgs.addValidator((AbstractValidator) newInstance(name.asText())));
            ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[bills.size()];
            for (int i = 0; i < dataEntities.length; i++) {
                dataEntities[i] = new ExtendedDataEntity(bills.get(i), i);
            }
            ValidateContext validateContext = new ValidateContext();
            List<AbstractValidator> validators = validatorArgs.getValidators().stream()
                    .sorted(Comparator.comparing(AbstractValidator::getValidatePriority)).collect(Collectors.toList());
            try {
                for (AbstractValidator validator : validators) {
                    validator.prepare(validateContext, dataEntities, entity, opKey, input.path("operationName").asText(opKey), option);
                    validator.initialize();
                    validator.validate();
                }
            } finally {
                for (ValidateResult result : validateContext.getValidateResults().getValidateErrors()) {
                    feedback.putAll(result.getFeedbackData());
                    for (ValidationErrorInfo info : result.getAllErrorInfo()) {
                        Map<String, Object> message = new LinkedHashMap<>();
                        message.put("index", info.getDataEntity().getDataEntityIndex());
                        message.put("billno", info.getDataEntity().getBillNo());
                        message.put("level", info.getLevel().name());
                        message.put("message", info.getMessage());
                        messages.add(message);
                    }
                }
            }
            List<ExtendedDataEntity> falseDataEntities = validators.isEmpty() ? List.of() : validators.get(0).getFalseDataEntities();
            DynamicObject[] passed = Arrays.stream(dataEntities).filter(dataEntity -> !falseDataEntities.contains(dataEntity))
                    .map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);

            plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(opKey, passed));
            if (STATUS_OF_OP.containsKey(opKey)) {
                Arrays.stream(passed).forEach(bill -> bill.set("billstatus", STATUS_OF_OP.get(opKey)));
            }
            BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(opKey, passed);
            plugIn.beginOperationTransaction(beginArgs);
            if (beginArgs.isCancelOperation()) {
                output.put("cancelled", true);
            } else {
                if ("delete".equals(opKey)) {
                    Arrays.stream(passed).forEach(bill -> store.deleteByFilter(new kd.bos.orm.query.QFilter[]{
                            new kd.bos.orm.query.QFilter("id", "=", bill.getLong("id"))}));
                } else if (passed.length > 0) {
                    // No transaction is opened around this save, so if endOperationTransaction
                    // then throws, the saved rows stay in the store; the platform runs the save
                    // and that hook in one transaction and rolls the save back on such an
                    // exception.
                    store.save(passed);
                }
                plugIn.endOperationTransaction(new EndOperationTransactionArgs(opKey, passed));
                plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(opKey, passed));
            }
            output.put("passed", Arrays.stream(passed).map(bill -> bill.getString("billno")).collect(Collectors.toList()));
        } catch (RuntimeException e) {
            output.put("exception", String.valueOf(e.getMessage()));
        }
        output.put("messages", messages);
        output.put("feedback", feedback);
        output.put("bills", bills.stream().map(OperationRunner::toMap).collect(Collectors.toList()));
        Map<String, Object> tables = new LinkedHashMap<>();
        HRBaseServiceHelper.getTables().forEach((name, rows) ->
                tables.put(name, rows.values().stream().map(OperationRunner::toMap).collect(Collectors.toList())));
        output.put("store", tables);
        return MAPPER.valueToTree(output);
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + className, e);
        }
    }

    /**
     * JSON objects become reference objects (one per field and id), arrays entry rows, date
     * strings dates, decimals BigDecimal and integers Long.
     */
    private static DynamicObject toObject(DynamicObjectType type, JsonNode node) {
        return fill(new DynamicObject(type), node);
    }

    private static DynamicObject fill(DynamicObject object, JsonNode node) {
        node.fields().forEachRemaining(field -> object.set(field.getKey(), toValue(object.getDynamicObjectType(), field.getKey(), field.getValue())));
        return object;
    }

    private static Object toValue(DynamicObjectType type, String name, JsonNode node) {
        if (node.isObject()) {
            DynamicObjectType refType = new DynamicObjectType(name, List.of());
            return node.has("id") ? fill(REFERENCES.computeIfAbsent(name + '#' + node.get("id").asText(), key -> new DynamicObject(refType)), node)
                    : toObject(refType, node);
        }
        if (node.isArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection(type.getEntryType(name));
            node.forEach(row -> rows.add(toObject(rows.getDynamicObjectType(), row)));
            return rows;
        }
        if (node.isIntegralNumber()) {
            return node.asLong();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        if (node.isBoolean()) {
            return node.asBoolean();
        }
        if (node.isTextual() && node.asText().matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?")) {
            String text = node.asText();
            try {
                return new SimpleDateFormat(DATE_FORMAT.substring(0, text.length())).parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return node.isNull() ? null : node.asText();
    }

    private static Object toMap(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((name, field) -> map.put(name, toMap(field)));
            return map;
        }
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream().map(OperationRunner::toMap).collect(Collectors.toList());
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value;
    }
}
