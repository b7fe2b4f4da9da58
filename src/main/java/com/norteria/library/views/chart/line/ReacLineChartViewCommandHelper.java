/*
 * Maps the React Native command name "showDataSet" to its numeric id and routes an incoming
 * command id to a typed handler, passing the first argument as the data set index.
 */
package com.norteria.library.views.chart.line;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;

import java.util.Map;

import javax.annotation.Nullable;

public class ReacLineChartViewCommandHelper {
    static final int COMMAND_SHOW_DATA_SET = 1;

    public static Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "showDataSet",
                COMMAND_SHOW_DATA_SET);
    }

    public interface LineChartCommandHandler<T> {
        void showDataSet(T view, int index);
    }

    public static <T> void receiveCommand(
            LineChartCommandHandler<T> viewManager,
            T scrollView,
            int commandType,
            @Nullable ReadableArray args) {
        switch (commandType) {
            case COMMAND_SHOW_DATA_SET: {
              // Despite the Nullable mark, args must be non-null and hold an integer at position
              // 0; for example, args [2] calls showDataSet(view, 2).
              int index = args.getInt(0);
              viewManager.showDataSet(scrollView, index);
              return;
            }
            default:
              // Any id other than 1 throws, with a message naming the id and the handler's class.
              throw new IllegalArgumentException(String.format(
                  "Unsupported command %d received by %s.",
                  commandType,
                  viewManager.getClass().getSimpleName()));
          }
    }
}
