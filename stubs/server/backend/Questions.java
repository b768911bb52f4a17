package backend;

import java.util.Map;
import org.json.JSONArray;

/** Backend stand-in, questions area: refreshing, asking and deleting questions, and their answers. */
final class Questions {
    private Questions() {
    }

    static void register(Map<String, Handler> routes) {
        // The questions newer than the given one, newest first, as the list shows them.
        routes.put("getnewquestions", r -> {
            int me = r.me().id, after = r.intParam(0);
            JSONArray a = new JSONArray();
            for (int i = Store.questions.size() - 1; i >= 0; i--) {
                Store.Question q = Store.questions.get(i);
                if (q.id > after) a.put(q.json(me));
            }
            return a;
        });
        // The questions of the list read again, in the order given; deleted ones are left out.
        routes.put("updatequestion", r -> {
            int me = r.me().id;
            JSONArray a = new JSONArray();
            for (String id : r.body.getString("IdList").split("\\+")) {
                Store.Question q = question(Store.num(id));
                if (q != null) a.put(q.json(me));
            }
            return a;
        });
        routes.put("insertnewquestion", r -> {
            Store.Question q = new Store.Question();
            q.userId = r.body.getInt("userId");
            q.text = r.body.getString("textQuestion");
            if (Store.user(q.userId) == null) throw new Status(404, "Not Found");
            Store.questions.add(q);
            return q.json(q.userId);
        });
        // Only the asker deletes a question; its answers go with it.
        routes.put("deletequestion", r -> {
            Store.Question q = question(r.intParam(0));
            if (q == null || q.userId != r.me().id) throw new Status(404, "Not Found");
            Store.questions.remove(q);
            Store.answers.removeIf(a -> a.questionId == q.id);
            return "\"Done\"";
        });
        routes.put("getallanswersbyquestionid", r -> {
            int of = r.intParam(0);
            JSONArray a = new JSONArray();
            for (Store.Answer s : Store.answers)
                if (s.questionId == of) a.put(s.json());
            return a;
        });
        routes.put("insertnewanswer", r -> {
            Store.Answer s = new Store.Answer();
            s.questionId = r.body.getInt("questionId");
            s.userId = r.body.getInt("userId");
            s.text = r.body.getString("textAnswer");
            if (question(s.questionId) == null || Store.user(s.userId) == null) throw new Status(404, "Not Found");
            Store.answers.add(s);
            return s.json();
        });
        // Only its author deletes an answer.
        routes.put("deleteanswer", r -> {
            int id = r.intParam(0), me = r.me().id;
            if (!Store.answers.removeIf(s -> s.id == id && s.userId == me)) throw new Status(404, "Not Found");
            return "\"Done\"";
        });
    }

    private static Store.Question question(int id) {
        for (Store.Question q : Store.questions)
            if (q.id == id) return q;
        return null;
    }
}
