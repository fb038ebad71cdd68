/*
 * Stand-in for the mapper that the data binding compiler generates into every app (not run here):
 * it joins the app's own mapper, com.zenrelio.keyboard.DataBinderMapperImpl, which is looked up by
 * name so that this runtime builds without it.
 */
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {

    private static final String APP_MAPPER = "com.zenrelio.keyboard.DataBinderMapperImpl";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            // The app has no data binding layouts in this build.
        }
    }
}
