/*
 * Maps the JavaScript command name showDataSet to the numeric id 1 and routes incoming ids to a
 * handler's showDataSet method, reading the set index from the first argument.
 */
package com.norteria.library.views.chart.bar;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;

import java.util.Map;

import javax.annotation.Nullable;

public class ReactBarChartViewCommandHelper {

    static final int COMMAND_SHOW_DATA_SET = 1;

    public interface BarChartCommandHandler<T> {
        void showDataSet(T view, int setIndex);
    }

    public static Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "showDataSet",
                COMMAND_SHOW_DATA_SET);
    }

    public static <T> void receiveCommand(
            BarChartCommandHandler<T> viewManager,
            T scrollView,
            int commandType,
            @Nullable ReadableArray args) {
        // Any id other than COMMAND_SHOW_DATA_SET throws IllegalArgumentException naming the
        // handler's class, so a new command needs both an entry in getCommandsMap and a case here.
        switch (commandType) {
            case COMMAND_SHOW_DATA_SET: {
                int index = args.getInt(0);
                viewManager.showDataSet(scrollView, index);
                return;
            }
            default:
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandType,
                        viewManager.getClass().getSimpleName()));
        }
    }

}
