/*
 * Writes small controller sources into a temporary folder, runs the same parse, filter, visit and
 * generate loop over it, and checks the JavaScript modules it writes into a second temporary
 * folder. The helper functions chains write, run and a split of demo-controller.js, so most tests
 * only state the annotations and methods and then look up each exported function by name.
 */
package top.dorrador.controllerToJs;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.CompilationUnit;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import top.dorrador.JavaFileAnalysisTool.utils.JavaFileAnalys;
import top.dorrador.controllerToJs.utils.MyVisitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ControllerToJsTest {

    /**
     * JUnit gives each test a new empty directory in each field and deletes it afterwards, so
     * sources and modules from one test never reach another.
     */
    @TempDir
    Path src;
    @TempDir
    Path out;

    /** Main's loop over the source folder, without its console and file-manager steps. */
    private void run() throws Exception {
        // Walks src recursively and keeps only files with the java extension.
        for (File file : FileUtils.listFiles(src.toFile(), new String[]{"java"}, true)) {
            // get() makes the test fail if the parser yields no unit, instead of silently skipping
            // the file.
            CompilationUnit cu = new JavaParser().parse(file).getResult().get();
            // Only units with a type annotated RestController or Controller, matched by the simple
            // name as written, go on; Order.java is dropped here and gives no module.
            if (!JavaFileAnalys.isByAnnotationNameOr(cu, new String[]{"RestController", "Controller"})) {
                continue;
            }
            // A new visitor per file; accept must run before freeMarker on the same visitor, and
            // the modules are then expected in out.
            MyVisitor visitor = new MyVisitor(out.toString());
            cu.accept(visitor, null);
            visitor.freeMarker();
        }
    }

    private void write(String name, String source) throws Exception {
        // Every source is put in package demo on its own first line.
        Files.writeString(src.resolve(name), "package demo;\n" + source);
    }

    /** Generates DemoController with the given class annotations and body: function name to its text. */
    private Map<String, String> functions(String classAnnotations, String body) throws Exception {
        // The expected file name matches the StringUtilsZX conversions: "DemoController" gives
        // "Demo-Controller" and then "demo-controller".
        write("DemoController.java", classAnnotations + " public class DemoController {" + body + "}");
        run();
        Map<String, String> functions = new HashMap<>();
        // Text before the first function lands in parts[0] and is skipped; each key is the text up
        // to the first bracket, so "list2(params) {" gives "list2".
        String[] parts = Files.readString(out.resolve("demo-controller.js")).split("export function ");
        for (int i = 1; i < parts.length; i++) {
            functions.put(parts[i].substring(0, parts[i].indexOf('(')), parts[i]);
        }
        return functions;
    }

    @Test
    void folderWithTwoControllersAndAPlainClassGivesTwoValidModules() throws Exception {
        write("UserInfoController.java", "@Api(tags = \"用户\") @RestController @RequestMapping(\"user\") public class UserInfoController {"
                + " @ApiOperation(\"列表\") @GetMapping(\"/list\") public Object list(String name) { return null; } }");
        write("OrderController.java", "@Controller public class OrderController {"
                + " @PostMapping(\"/order\") public Object add(@RequestBody Order order) { return null; } }");
        write("Order.java", "public class Order { }");
        run();

        // Exactly two modules: the plain class gives none, and the Controller annotation counts as
        // well as RestController.
        assertEquals(Set.of("user-info-controller.js", "order-controller.js"),
                Files.list(out).map(p -> p.getFileName().toString()).collect(Collectors.toSet()));
        String user = Files.readString(out.resolve("user-info-controller.js"));
        assertTrue(user.contains("@Api(tags = \"用户\")") && user.contains("@ApiOperation(\"列表\")") && user.contains("String name"), user);
        // The class path "user" gains a leading slash and is joined to the method path with +; a
        // plain parameter on a GET becomes params.
        assertTrue(user.contains("export function list(params) {\n  return request({\n    url: `/user` + `/list`,\n    method: 'GET',\n    params\n"), user);
        String order = Files.readString(out.resolve("order-controller.js"));
        // With no class mapping the URL is only the method path; the RequestBody parameter becomes
        // data for the POST.
        assertTrue(order.contains("export function add(data) {\n  return request({\n    url: `/order`,\n    method: 'POST',\n    data\n"), order);

        for (String name : new String[]{"user-info-controller", "order-controller"}) {
            // The copy gets the mjs extension so node checks the export syntax as an ES module;
            // node must be on the PATH, and exit code 0 means it parsed.
            Path module = Files.copy(out.resolve(name + ".js"), out.resolve(name + ".mjs"));
            Process check = new ProcessBuilder("node", "--check", module.toString()).inheritIO().start();
            assertEquals(0, check.waitFor(), name);
        }
    }

    @Test
    void mappingAnnotationsFallBackInOrderAndRequestMethodTextsGiveTheHttpMethod() throws Exception {
        // The class mapping has no value, only produces, so no URL gains a class prefix.
        Map<String, String> functions = functions("@RestController @RequestMapping(produces = \"application/json\")",
                "@GetMapping(\"/a\") void a() {} @PostMapping(\"/b\") void b() {} @DeleteMapping(\"/c\") void c() {}"
                        + " @PutMapping(\"/d\") void d() {} @PostMapping(\"/e\") @GetMapping(\"/e\") void e() {}"
                        + " @RequestMapping(value = \"/f\", method = RequestMethod.POST) void f() {}"
                        + " @RequestMapping(value = \"/g\", method = RequestMethod.PUT) void g() {}"
                        + " @RequestMapping(value = \"/h\", method = RequestMethod.DELETE) void h() {}"
                        + " @RequestMapping(value = \"/i\", method = RequestMethod.PATCH) void i() {}"
                        + " @RequestMapping(\"/j\") void j() {} void notMapped() {}");
        // Per this table, e with both PostMapping and GetMapping gives GET, PATCH gives GET, and a
        // RequestMapping without method gives GET.
        Map<String, String> expected = Map.of("a", "GET", "b", "POST", "c", "DELETE", "d", "PUT", "e", "GET",
                "f", "POST", "g", "PUT", "h", "DELETE", "i", "GET", "j", "GET");
        expected.forEach((name, method) -> assertTrue(functions.get(name).contains("url: `/" + name + "`,\n    method: '" + method + "'"), functions.get(name)));
        // A method without a mapping annotation gets no function.
        assertFalse(functions.containsKey("notMapped"));
    }

    @Test
    void pathVariablesPointAtParamsOrDataAndTheUrlIsSplitAtThem() throws Exception {
        Map<String, String> functions = functions("@RestController @RequestMapping(\"demo\")",
                "@GetMapping(\"/{id}\") void get(@PathVariable Long id) {}"
                        + " @PutMapping(\"item/{id}/name\") void update(@RequestBody Item item) {}"
                        + " @PutMapping(\"/item/{id}\") void rename(@PathVariable Long id, @RequestBody Item item) {}");
        // The braces in the path become a template reference into params when the variable is a
        // PathVariable.
        assertTrue(functions.get("get").startsWith("get(params)") && functions.get("get").contains("url: `/demo` + `/${params.id}`,"), functions.get("get"));
        // Without a PathVariable the id is read from data, and the path without a leading slash is
        // split into `/item` and the part from the variable on.
        assertTrue(functions.get("update").startsWith("update(data)") && functions.get("update").contains("url: `/demo` + `/item` + `/${data.id}/name`,"), functions.get("update"));
        assertTrue(functions.get("rename").startsWith("rename(params, data)") && functions.get("rename").contains("url: `/demo` + `/item` + `/${params.id}`,"), functions.get("rename"));
    }

    @Test
    void repeatedNamesAreNumberedAndReservedWordsRenamed() throws Exception {
        Map<String, String> functions = functions("@RestController",
                "@GetMapping(\"/a\") void list() {} @GetMapping(\"/b\") void list(String type) {} @GetMapping(\"/c\") void list(int page) {}"
                        + " @PostMapping(\"/export\") void export() {} @DeleteMapping(\"/d\") void delete() {}");
        // The second and third list get 2 and 3 appended, and the reserved words export and delete
        // get Method appended.
        assertEquals(Set.of("list", "list2", "list3", "exportMethod", "deleteMethod"), functions.keySet());
    }

    @Test
    void servletRequestAndResponseAreNotCountedAsParameters() throws Exception {
        Map<String, String> functions = functions("@RestController",
                "@PostMapping(\"/a\") void body(HttpServletRequest request, HttpServletResponse response, @RequestBody Item item) {}"
                        + " @PostMapping(\"/b\") void both(String name, @RequestBody Item item) {}"
                        + " @GetMapping(\"/c\") void none() {}");
        // The servlet request and response are left out, so only the body remains and the function
        // takes data alone.
        assertTrue(functions.get("body").startsWith("body(data)"), functions.get("body"));
        assertTrue(functions.get("both").startsWith("both(params, data)"), functions.get("both"));
        // With no parameters the function takes none and its text has no parameter note.
        assertTrue(functions.get("none").startsWith("none()") && !functions.get("none").contains("参数"), functions.get("none"));
    }
}
